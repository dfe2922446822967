/*
 * Queues a SecuRooms user limit notification to every administrator who is not a super user, each
 * rendered in that administrator's own language. The public method loads users with role
 * ROLE_ADMIN and filters them. For each one it builds template data and queues it with the
 * holder's prefixed subject. createTemplateData first resolves a relative link to the license info
 * page. A failed link becomes a failed Either without building a body, and that Either is queued
 * as it is.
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
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;

import io.vavr.control.Either;

import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutMaxLicensedSecuRoomsUsersExceededService extends BaseNotificationService
{
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_MAX_LICENSED_SECUROOMS_USERS_EXCEEDED;
    /**
     * Used only to fetch the administrator list at send time.
     */
    private final IUserRepository userRepository;

    public NotifyAboutMaxLicensedSecuRoomsUsersExceededService(RenderTemplate renderTemplate,
                                                               QueueNotificationForSending queueNotificationForSending,
                                                               ConfigManagerAdapter configManagerAdapter,
                                                               TemplateMessages templateMessages,
                                                               CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                                               IUserRepository userRepository)
    {
        super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages,
            configManagerAdapter);
        this.userRepository = userRepository;
    }

    /**
     * Both counts pass through unchanged; nothing here compares them, so the caller decides when
     * the limit counts as exceeded.
     */
    public void notifyAboutMaxLicensedSecuRoomsUsersExceeded(
        long maxLicensedSecuRoomsUsers,
        int currentNumberOfActiveSecuRoomsLicensedUsers)
    {

        // Every element has to be a User, or the cast throws ClassCastException; the cast is
        // needed to reach isSuperUser before narrowing back to IUser. An empty role list queues
        // nothing.
        userRepository.findAllByRoleName("ROLE_ADMIN").stream()
            .map(User.class::cast)
            .filter(Predicate.not(User::isSuperUser))
            .map(IUser.class::cast)
            .toList()
            .forEach(user ->
        {
            // The holder is fetched per recipient, so two admins with different languages get
            // different texts and subjects.
            var templateHolder = getTemplateHolder(user.getLanguage());
            var templateData = createTemplateData(
                templateHolder,
                maxLicensedSecuRoomsUsers,
                currentNumberOfActiveSecuRoomsLicensedUsers);

            queueNotificationForSending(templateData, user.getAddress(), templateHolder.prefixedSubject());
        });
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
        TemplateHolder templateHolder,
        long maxLicensedSecuRoomsUsers,
        int currentNumberOfActiveSecuRoomsLicensedUsers)
    {
        // The link is rebuilt for each recipient because createTemplateData runs once per admin.
        var licenseInfoLinkResult = configManagerAdapter.createRelativeLink("/webui/licenseInfo.html");
        if (Result.hasFailed(licenseInfoLinkResult))
        {
            // Result.fail rewraps the failure so the return type matches; title and body are
            // skipped.
            return Result.fail(Result.getFailure(licenseInfoLinkResult));
        }

        // The body takes base URL, limit, then current count, an order that differs from the
        // Bestandskunden service. The button gets the whole link Result, not an unwrapped value.
        return
            templateHolder.possibleTemplateDataAlreadyChecked(
                templateHolder.mainTitle(),
                MailtextButtonTypeData.from(
                    templateHolder.mainBody(
                        configManagerAdapter.getBaseUrl(),
                        maxLicensedSecuRoomsUsers,
                        currentNumberOfActiveSecuRoomsLicensedUsers),
                    templateHolder.mainButton(licenseInfoLinkResult)));
    }
}
