/*
 * Sends two kinds of notice about trial accounts that have expired. In the first, each user found
 * with the admin role gets one mail in their own language, and that mail lists the expired
 * accounts. The trial length is turned from milliseconds into days once, then used in the title,
 * the body and the subject. In the second, a caller-supplied title and text go without a template
 * to the customer-stats address taken from configuration.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.DateTimeUtil;

import io.vavr.control.Either;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutExpiredTrialAccountsService extends BaseNotificationService {
    /**
     * Used only to find the administrators who receive the mail.
     */
    private final IUserRepository userRepository;
    @Getter(value = AccessLevel.PROTECTED, onMethod_ = { @Override })
    private final NotificationType notificationType = NotificationType.NOTIFY_ADMIN_ABOUT_TRIAL_ACCOUNT_DEACTIVATION;

    public NotifyAboutExpiredTrialAccountsService(QueueNotificationForSending queueNotificationForSending,
                                                  RenderTemplate renderTemplate,
                                                  CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
                                                  TemplateMessages templateMessages,
                                                  ConfigManagerAdapter configManagerAdapter,
                                                  IUserRepository userRepository) {
        super(queueNotificationForSending, renderTemplate, createInMemoryTemplateData, templateMessages,
                configManagerAdapter);
        this.userRepository = userRepository;

    }

    public void informAdministratorsAboutExpiredTrialAccounts(List<IUser> expiredAccounts,
                                                              long trialPeriodLengthInMilliseconds) {
        // Converted once before the loop so every administrator's mail states the same number of
        // days.
        int trialPeriodLengthInDays = DateTimeUtil.millisToDays(trialPeriodLengthInMilliseconds);
        // If no user has this role, the loop does not run and nothing is queued.
        List<IUser> administratorsWithEmail = userRepository.findAllByRoleName("ROLE_ADMIN");
        for (IUser administratorUser : administratorsWithEmail) {
            // A fresh holder for each administrator, so each mail and subject follow that
            // administrator's language.
            TemplateHolder templateHolder = getTemplateHolder(administratorUser.getLanguage());
            Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> templateData =
                    createTemplateData(templateHolder, expiredAccounts, trialPeriodLengthInDays);
            // This path sends to getEmail(), while the body lists each expired account's
            // getAddress().
            queueNotificationForSending(templateData, administratorUser.getEmail(),
                    templateHolder.subject(trialPeriodLengthInDays));
        }

    }

    /**
     * The int day count widens to long here, and the same value fills both the title and the body.
     */
    protected Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            TemplateHolder templateHolder, List<IUser> expiredAccounts, long trialPeriodLengthInDays) {

        TextField title = templateHolder.mainTitle(trialPeriodLengthInDays);
        // Two accounts a@x and b@x become "- a@x\n- b@x" with no trailing newline, and an empty
        // list gives an empty string with a count of 0.
        String emailsWithName = expiredAccounts.stream()
                .map(IUser::getAddress).map(acc -> "- " + acc)
                .collect(Collectors.joining("" + "\n"));
        return templateHolder.possibleTemplateDataAlreadyChecked(title, MailtextTypeData.from(templateHolder
                .mainBody(trialPeriodLengthInDays, expiredAccounts.size(), emailsWithName)));
    }

    /**
     * Skips templates and languages: the caller's title and text are passed straight to the bare
     * queueing path.
     */
    public void informCustomerStatsAboutExpiredTrialAccounts(String staticTitle, String expiredAccountsString) {
        queueBareNotificationForSending(configManagerAdapter.getCustomerStatsEmail(), staticTitle, expiredAccountsString);
    }

}
