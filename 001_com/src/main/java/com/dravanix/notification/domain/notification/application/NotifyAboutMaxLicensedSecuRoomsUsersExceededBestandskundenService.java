/*
 * Builds and queues one notification about the SecuRooms user count of a license, sent to a single
 * address taken from configuration instead of to users found in the system. The public method
 * turns the possibly null license into four display values with fallbacks and picks the template
 * holder for a fixed German language. It then hands the Either from createTemplateData, plus the
 * holder's prefixed subject, to the inherited queueNotificationForSending. createTemplateData
 * fills the holder's title and a plain text body without a button, adding the base URL from the
 * config adapter.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.license.License;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.server.model.User;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;

public class NotifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService extends BaseNotificationService
{
    /**
     * Lombok generates a protected getNotificationType that returns this constant; each service in
     * this package sets its own value.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_MAX_LICENSED_SECUROOMS_USERS_EXCEEDED_BESTANDSKUNDEN;

    /**
     * Spring fills this from the named property; the placeholder has no default after a colon, so
     * the property has to be defined.
     */
    @Value("${dravanix.max.licensed.securooms.users.exceeded.bestandskunden.address}")
    private String maxLicensedSecuroomsUsersExceededBestandskundenAddress;

    public NotifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService( RenderTemplate renderTemplate,
                                                                              QueueNotificationForSending queueNotificationForSending,
                                                                              ConfigManagerAdapter configManagerAdapter,
                                                                              TemplateMessages templateMessages,
                                                                              CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections)
    {
        // The constructor takes its arguments in a different order than the base class expects and
        // reorders them here.
        super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages,
            configManagerAdapter);
    }

    public void notifyAboutMaxLicensedSecuRoomsUsersExceededBestandskunden(
        License license,
        int currentNumberOfActiveSecuRoomsLicensedUsers)
    {
        // The recipient is a transient User built from the literal name and the configured address
        // and never looked up; its language is pinned to de, so every mail uses the German
        // templates.
        var user = new User("Bestandskunden", maxLicensedSecuroomsUsersExceededBestandskundenAddress);
        user.setLanguage("de");

        // Optional.map yields empty both when license is null and when the getter returns null, so
        // a license whose customer id is null still gives N/A.
        var customerId = Optional.ofNullable(license).map(License::getCustomerId).orElse("N/A");
        var customerName = Optional.ofNullable(license).map(License::getCustomerName).orElse("N/A");
        var customerLicenseId = Optional.ofNullable(license).map(License::getUuid).orElse("N/A");
        // The limit falls back to 0L, which stays boxed to match the Long parameter of
        // createTemplateData.
        var maxLicensedUsersCount = Optional.ofNullable(license).map(License::getMaxLicensedSecuRoomsUsers).orElse(0L);
        var templateHolder = getTemplateHolder(user.getLanguage());
        var templateData = createTemplateData(
            templateHolder,
            currentNumberOfActiveSecuRoomsLicensedUsers,
            maxLicensedUsersCount,
            customerId,
            customerName,
            customerLicenseId);

        // The Either may hold validation errors; it is passed on as it is, together with the
        // subject from the same holder.
        queueNotificationForSending(templateData, user.getAddress(), templateHolder.prefixedSubject());
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
        TemplateHolder templateHolder,
        int currentNumberOfActiveSecuRoomsLicensedUsers,
        Long maxLicensedUsersCount,
        String customerId,
        String customerName,
        String customerLicenseId)
    {
        return
            templateHolder.possibleTemplateDataAlreadyChecked(
                templateHolder.mainTitle(),
                MailtextTypeData.from(
                    templateHolder.mainBody(
                        currentNumberOfActiveSecuRoomsLicensedUsers,
                        maxLicensedUsersCount,
                        customerId,
                        customerName,
                        customerLicenseId,
                        configManagerAdapter.getBaseUrl())));
    }
}
