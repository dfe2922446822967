/*
 * Builds and queues an email telling admins which user accounts run an outdated Outlook add-in
 * version. The public entry point loops over the admin recipients and, for each one, gets a
 * language-specific TemplateHolder from the base class. It then calls createTemplateData to
 * assemble the title, body and download button, and passes the result to the inherited
 * queueNotificationForSending. The download URL and base URL come from Spring properties, and the
 * current server version is read from OutlookUpdateCounterService on every build.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateButtonData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.server.service.OutlookUpdateCounterService;

import io.vavr.control.Either;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;

public class NotifyAboutOutlookAddinUpdateNeededService extends BaseNotificationService {
    /**
     * Injected by Spring from the property placeholder; the Lombok setter also lets the value be
     * replaced after construction. It is parsed into an HttpReference for the button and also
     * passed raw into the body text.
     */
    @Value("${dravanix.outlook.download.url}")
    @Setter
    private String otlDownloadUrl;
    @Value("${dravanix.base.url}")
    @Setter
    private String baseUrl;

    /**
     * Lombok generates a protected getNotificationType() that returns this constant type for every
     * mail this service builds.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_OTL_UPDATE;
    private final OutlookUpdateCounterService outlookUpdateCounterService;

    public NotifyAboutOutlookAddinUpdateNeededService(RenderTemplate renderTemplate,
                                                      QueueNotificationForSending queueNotificationForSending,
                                                      ConfigManagerAdapter configManagerAdapter,
                                                      TemplateMessages templateMessages,
                                                      CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                                      OutlookUpdateCounterService outlookUpdateCounterService) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
        this.outlookUpdateCounterService = outlookUpdateCounterService;
    }

    /**
     * Returns a failure (Left) only when the download URL cannot be parsed into an HttpReference;
     * otherwise it returns whatever possibleTemplateDataAlreadyChecked yields.
     */
    protected Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            final TemplateHolder templateHolder,
            final Map<IUser, String> usersWithOutdatedOTLPluginVersion,
            final int notListedUsersCount) {

        final TextField fieldMainTitle = templateHolder.mainTitle();

        final String userList;
        {
            final var lines = usersWithOutdatedOTLPluginVersion.entrySet().stream()
                    .map(entry -> "- " + entry.getKey().getAddress() + " - " + entry.getValue())
                    .collect(Collectors.joining("\n"));

            userList = lines;
        }

        // The "others" text is produced only for a positive count: 3 yields the localized
        // "main.others" message with 3, while 0 or a negative count yields an empty string.
        final String others = notListedUsersCount > 0 ? templateHolder.message("main.others", notListedUsersCount) : "";

        final String currentServerVersion = outlookUpdateCounterService.getCachedVersion();

        // The URL is parsed before the button is built, so a malformed property value stops the
        // build here and its validation errors are returned unchanged.
        final Either<ArgumentRelatedValidationErrors, HttpReference> URIToDownloadsAsHttpReferenceE = HttpReference.from(otlDownloadUrl);
        if (Result.hasFailed(URIToDownloadsAsHttpReferenceE)) {
            return Result.fail(Result.getFailure(URIToDownloadsAsHttpReferenceE));
        }

        // mainButton receives the whole Either rather than the unwrapped reference. At this point
        // the Either is known to hold a value.
        final TemplateButtonData buttonData = templateHolder.mainButton(URIToDownloadsAsHttpReferenceE);

        return templateHolder.possibleTemplateDataAlreadyChecked(
                fieldMainTitle,
                MailtextButtonTypeData.from(templateHolder.mainBody(userList, others, currentServerVersion,
                        baseUrl, otlDownloadUrl), buttonData),
                InfoSectionDataType.DRAVANIX_PRODUCTS);
    }

    public void notifyAdminsAboutAccountsWithOutdatedOTLPlugin(final List<IUser> adminUsersReceivingTheNotification,
                                                               final Map<IUser, String> usersWithOutdatedOTLPluginVersion,
                                                               final int notListedUsersCount) {
        // Each admin gets separately built template data in their own language, so the user list,
        // version lookup and URL parsing are repeated per admin. An empty admin list queues
        // nothing.
        for (final var toAdminUser : adminUsersReceivingTheNotification) {
            final TemplateHolder templateHolder = getTemplateHolder(toAdminUser.getLanguage());
            final var templateData = createTemplateData(templateHolder, usersWithOutdatedOTLPluginVersion,
                    notListedUsersCount);
            // The Either is handed over as is, so a failed build still reaches the queueing call.
            // This service addresses admins via getEmail() and uses subject(), not
            // prefixedSubject().
            queueNotificationForSending(
                    templateData,
                    toAdminUser.getEmail(), templateHolder.subject());
        }
    }

}
