/*
 * Base for services that build, render and queue one kind of notification e-mail. A subclass names
 * its NotificationType, and that type's string, upper-cased, picks the TemplateMessageKey used as
 * the message prefix for its texts. The subclass creates a TemplateHolder for the recipient's
 * language and uses it to fetch localized titles, bodies, buttons and subjects. It then assembles
 * template data through possibleTemplateDataAlreadyChecked and passes that Either to one of the
 * queue methods. Those methods render it with renderPossibleTemplateData, which throws on
 * validation errors, and hand the rendered string to the queueing collaborator tagged with the
 * notification type.
 */
package com.dravanix.notification.domain.notification.application;

import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.getSuccess;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.GENERAL_PREFIX;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_BODY;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_BODY_DETAILSMAP_DATE;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_BODY_DETAILSMAP_DELIVERY_UUID;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_BODY_DETAILSMAP_FILES;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_BODY_DETAILSMAP_SUBMITTICKET_UUID;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_BODY_ENCRYPTED;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_BUTTON;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_QUOTE_LABEL;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_SUBJECT;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.MAIN_TITLE;
import static com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey.SUBJECT;

import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.DetailsMap;
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.TemplateButtonData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.server.model.User;
import com.dravanix.util.FileUtil;

import io.vavr.control.Either;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The generated constructor takes the five fields in declaration order (queue, render,
 * template-data creator, messages, config), so a subclass's super call must pass them in that
 * order.
 */
@AllArgsConstructor
abstract class BaseNotificationService {

    protected final QueueNotificationForSending queueNotificationForSending;
    protected final RenderTemplate renderTemplate;
    protected final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections;
    protected final TemplateMessages templateMessages;
    protected final ConfigManagerAdapter configManagerAdapter;

    /**
     * The upper-cased type must exactly match the name of a TemplateMessageKey constant, or
     * valueOf throws IllegalArgumentException; for example, a type "abc" resolves to constant ABC.
     */
    protected TemplateMessageKey getI18nPrefix() {
        return TemplateMessageKey.valueOf(this.getNotificationType().getType().toUpperCase());
    }

    /**
     * Drives the message prefix, the utm content passed to the template-data creator, and the type
     * each queued notification is tagged with.
     */
    protected abstract NotificationType getNotificationType();

    protected @NotNull TemplateHolder getTemplateHolder(String language) {
        return new TemplateHolder(language);
    }

    /**
     * Inner (non-static) class, so it reads the enclosing service's collaborators and prefix. One
     * holder fixes one locale, and every lookup it makes uses that locale.
     */
    protected class TemplateHolder {

        @Getter
        private final Locale language;

        /**
         * Locale.forLanguageTag parses a BCP 47 tag such as "de-CH"; a null tag takes the default
         * from configManagerAdapter.
         */
        public TemplateHolder(@Nullable String languageTag) {
            // Without a language tag the configured default language is used
            language = languageTag != null ? Locale.forLanguageTag(languageTag) : configManagerAdapter.getDefaultLanguage();
        }

        /**
         * Same as passing a null tag, so the holder uses the configured default language.
         */
        public TemplateHolder() {
            this((String) null);
        }

        /**
         * Formats a byte count for display in the holder's locale.
         */
        public String bytesToString(long bytes) {
            return FileUtil.bytesToString(bytes, language);
        }

        /**
         * The general* methods look up keys under GENERAL_PREFIX instead of the per-type prefix,
         * so these texts are shared by every notification type.
         */
        public TextField generalMainBodyDetailsMapDate(Object... messageParams) {
            return templateMessages.getMessage(language, GENERAL_PREFIX, MAIN_BODY_DETAILSMAP_DATE, messageParams);
        }

        public TextField generalMainBodyDetailsMapDeliveryUuid(Object... messageParams) {
            return templateMessages.getMessage(language, GENERAL_PREFIX, MAIN_BODY_DETAILSMAP_DELIVERY_UUID, messageParams);
        }

        public TextField generalMainBodyDetailsMapFiles(Object... messageParams) {
            return templateMessages.getMessage(language, GENERAL_PREFIX, MAIN_BODY_DETAILSMAP_FILES, messageParams);
        }

        public TextField generalMainBodyDetailsMapSubmitTicketUuid(Object... messageParams) {
            return templateMessages.getMessage(language, GENERAL_PREFIX, MAIN_BODY_DETAILSMAP_SUBMITTICKET_UUID, messageParams);
        }

        public TextField generalMainBodyEncrypted(Object... messageParams) {
            return templateMessages.getMessage(language, GENERAL_PREFIX, MAIN_BODY_ENCRYPTED, messageParams);
        }

        /**
         * Like the general* helpers but with a caller-chosen key, still under GENERAL_PREFIX.
         */
        public TextField generalTextField(TemplateMessageKey specificTextProperty, Object... messageParams) {
            return templateMessages.getMessage(language, GENERAL_PREFIX, specificTextProperty, messageParams);
        }

        /**
         * Builds the key as "<messageKey value>.<enumKey lower-cased>". For example, key value
         * "a.role" and enum "OWNER" give "a.role.owner". ENGLISH is used for lower-casing so the
         * key does not change with the default locale.
         */
        public String getLocalizedEnumMessage(TemplateMessageKey messageKey, String enumKey) {
            var messageString = "%s.%s".formatted(messageKey.getValue(), enumKey.toLowerCase(Locale.ENGLISH));

            return templateMessages.getRawMessage(language,
                    GENERAL_PREFIX.getValue(), // instead of passing prefix as key, pass it as "language file"
                    messageString);
        }

        /**
         * From here on, most lookups use getI18nPrefix(), so the same key resolves to different
         * text for each notification type.
         */
        public TextField mainBody(Object... messageParams) {
            return templateMessages.getMessage(language, getI18nPrefix(), MAIN_BODY, messageParams);
        }

        public TextField mainBody(TemplateMessageKey mainBody, Object... messageParams) {
            return templateMessages.getMessage(language, getI18nPrefix(), mainBody, messageParams);
        }

        public TextField mainBodyEncrypted(Object... messageParams) {
            return templateMessages.getMessage(language, getI18nPrefix(), MAIN_BODY_ENCRYPTED, messageParams);
        }

        /**
         * Requires the caller to have checked the Either already: a failed one throws
         * IllegalStateException here and is not converted into validation errors. The button label
         * comes from the per-type prefix with the given key.
         */
        public TemplateButtonData mainButton(Either<ArgumentRelatedValidationErrors, HttpReference> buttonDataSuccess,
                                             TemplateMessageKey buttonLanguageProperty) {

            if (Result.hasFailed(buttonDataSuccess)) {
                throw new IllegalStateException("The button data has failed, which should have been checked earlier");
            }

            return TemplateButtonData.from(getSuccess(buttonDataSuccess), templateMessages.getMessage(language, getI18nPrefix(), buttonLanguageProperty));
        }

        /**
         * Uses MAIN_BUTTON as the label key.
         */
        public TemplateButtonData mainButton(Either<ArgumentRelatedValidationErrors, HttpReference> buttonDataSuccess) {
            return this.mainButton(buttonDataSuccess, MAIN_BUTTON);
        }

        public TextField mainQuoteLabel(Object... messageParams) {
            return templateMessages.getMessage(language, getI18nPrefix(), MAIN_QUOTE_LABEL, messageParams);
        }

        /**
         * Returns a one-entry details map from the localized subject label to the raw text.
         * TreeMap compares keys even on the first put, so TextField must be comparable or this
         * throws ClassCastException.
         */
        public DetailsMap mainSubject(String textArea, Object... subjectMessageParams) {
            var map = new TreeMap<TextField, TextField>();
            map.put(templateMessages.getMessage(language, getI18nPrefix(), MAIN_SUBJECT, subjectMessageParams), TextField.from(textArea));
            return DetailsMap.from(map);
        }

        public TextField mainTitle(Object... messageParams) {
            return templateMessages.getMessage(language, getI18nPrefix(), MAIN_TITLE, messageParams);
        }

        public TextField mainTitle(TemplateMessageKey mainTitle, Object... messageParams) {
            return templateMessages.getMessage(language, getI18nPrefix(), mainTitle, messageParams);
        }

        /**
         * Uses FILE_TRANSFER as the info section type.
         */
        public Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> possibleTemplateDataAlreadyChecked(TextField mainTitle, TemplateLayoutTypeData layoutTypeData) {
            return this.possibleTemplateDataAlreadyChecked(mainTitle, layoutTypeData, InfoSectionDataType.FILE_TRANSFER);
        }

        /**
         * Hands the holder's locale and utmContent() to the template-data creator. The returned
         * Either carries the same failure or success value as the creator's result.
         */
        public Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> possibleTemplateDataAlreadyChecked(TextField mainTitle, TemplateLayoutTypeData layoutTypeData, InfoSectionDataType infoSectionDataType) {
            final var possibleTemplateData
                    = createTemplateDataWithDefaultSections.createTemplateDataWithDefaultSections(mainTitle, layoutTypeData, language, utmContent(), infoSectionDataType);

            if (Result.hasFailed(possibleTemplateData)) {
                return Result.fail(getFailure(possibleTemplateData));
            } else {
                return Result.success(getSuccess(possibleTemplateData));
            }
        }

        /**
         * Looks up the localized raw subject under SUBJECT, then lets configManagerAdapter add its
         * prefix.
         */
        public String prefixedSubject(Object... messageParams) {
            return configManagerAdapter.createPrefixedSubject(subject(messageParams));
        }

        public String subject(Object... messageParams) {
            return templateMessages.getRawMessage(language, getI18nPrefix(), SUBJECT, messageParams);
        }

        /**
         * Same as the overload above, but with a caller-chosen subject key.
         */
        public String prefixedSubject(TemplateMessageKey subject, Object... messageParams) {
              return configManagerAdapter.createPrefixedSubject(subject(subject, messageParams));
        }

        public String subject(TemplateMessageKey subject, Object... messageParams) {
            return templateMessages.getRawMessage(language, getI18nPrefix(), subject, messageParams);
        }

        /**
         * Raw lookup by a free-form string key under the per-type prefix value, for keys that have
         * no TemplateMessageKey constant.
         */
        public String message(String key, Object... messageParams) {
            return templateMessages.getRawMessage(language, getI18nPrefix().getValue(), key, messageParams);
        }

        public TextField textField(TemplateMessageKey specificTextProperty, Object... messageParams) {
            return templateMessages.getMessage(language, getI18nPrefix(), specificTextProperty, messageParams);
        }

        /**
         * Returns the notification type string in its original case, unlike getI18nPrefix, which
         * upper-cases it. It is protected so a holder subclass can override it.
         */
        protected String utmContent() {
            return BaseNotificationService.this.getNotificationType().getType();
        }
    }

    /**
     * Every template-based queue method renders first, so a failed Either throws
     * ValidationErrorsException before anything is queued.
     */
    protected void queueNotificationForSending(
            Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> possibleTemplateData,
            String toEmail,
            String subject,
            Map<String, String> headers) {
        queueNotificationForSending.queueNotificationForSending(this.getNotificationType(), renderPossibleTemplateData(possibleTemplateData), toEmail, subject, headers);
    }

    protected void queueNotificationForSending(Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> possibleTemplateData,
                                               String toEmail,
                                               String subject) {
        queueNotificationForSending.queueNotificationForSending(this.getNotificationType(), renderPossibleTemplateData(possibleTemplateData), toEmail, subject);
    }

    /**
     * Also passes a User as the sender to the queueing collaborator, along with the headers.
     */
    protected void queueNotificationForSendingWithSpoofing(Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> possibleTemplateData,
                                                           String toEmail,
                                                           String subject,
                                                           Map<String, String> headers,
                                                           User from) {
        queueNotificationForSending.queueNotificationForSendingWithSpoofing(this.getNotificationType(), renderPossibleTemplateData(possibleTemplateData), toEmail, subject, headers, from);
    }

    protected void queueNotificationForSendingDaemon(Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> possibleTemplateData,
                                                     String toEmail,
                                                     String subject) {
        queueNotificationForSending.queueNotificationForSendingDaemon(this.getNotificationType(), renderPossibleTemplateData(possibleTemplateData), toEmail, subject);
    }

    /**
     * The content is queued exactly as given: no template rendering and no validation step.
     */
    protected void queueBareNotificationForSending(String toEmail, String subject, String content) {
        queueNotificationForSending.queueNotificationForSending(this.getNotificationType(), content, toEmail, subject);
    }

    /**
     * A failure becomes a ValidationErrorsException whose set holds that single error object; a
     * success is rendered to the e-mail body string.
     */
    protected String renderPossibleTemplateData(Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> possibleTemplateData) {
        if (hasFailed(possibleTemplateData)) {
            ArgumentRelatedValidationErrors argumentRelatedValidationErrors = getFailure(possibleTemplateData);
            throw new ValidationErrorsException("Could not create Template Data!", Set.of(argumentRelatedValidationErrors));
        }

        TemplateData<TemplateLayoutTypeData> templateData = getSuccess(possibleTemplateData);

        return this.renderTemplate.renderTemplate(templateData);
    }
}
