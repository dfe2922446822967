/*
 * Sends a trial-period reminder on each run once a limited trial has been activated and has
 * expired. When trial users exist, it converts the remaining trial time and the license's trial
 * length from milliseconds to days and hands both to the reminder service; with no trial users
 * nothing is sent. No counter or flag limits how often this fires.
 */
package com.dravanix.server.cron;

import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutTrialPeriodReminderService;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.util.DateTimeUtil;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Reminds trial users about the remaining trial period.
 *
 */
@Log4j2
@Component
@DisallowConcurrentExecution
public class TrialPeriodReminderCronBean extends AbstractExecuteInOneTransactionCronBean {


    private ILicenseManager licenseManager;

    private NotifyAboutTrialPeriodReminderService notifyAboutTrialPeriodReminderService;

    /*
     * Only enabled if a trial period has been activated, is limited and has been expired.
     */
    @Override
    public boolean isEnabled() {
        // The conditions short-circuit left to right, so the license trial length and expiry are
        // only read once a trial has been activated.
        return licenseManager.getTrialPeriodActivationTime() > 0L
                && licenseManager.getLicense().getTrialPeriod() != -1L
                && licenseManager.isTrialPeriodHasBeenExpired();


    }

    @Override
    public void doExecuteInOneTransaction() {
        final List<IUser> trialUsers = licenseManager.findAllTrialUsers();
        // A null or empty user list skips the notification, since CollectionUtils treats both as
        // empty.
        if (CollectionUtils.isNotEmpty(trialUsers)) {

            final int remainingTrialPeriodInDays = DateTimeUtil.millisToDays(licenseManager.getRemainingTrialPeriod());
            log.info("Found #{} trial users. Remaining period is {}. Sending notification.", CollectionUtils.size(trialUsers), remainingTrialPeriodInDays);

            final int trialPeriodInDays = DateTimeUtil.millisToDays(licenseManager.getLicense().getTrialPeriod());
            notifyAboutTrialPeriodReminderService.notifyAboutTrialPeriodReminder(remainingTrialPeriodInDays, trialPeriodInDays);
        }

    }


    @Autowired
    public void setLicenseManager(@Qualifier("licenseManager") final ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Autowired
    public void setNotifyAboutTrialPeriodReminderService(final NotifyAboutTrialPeriodReminderService notifyAboutTrialPeriodReminderService) {
        this.notifyAboutTrialPeriodReminderService = notifyAboutTrialPeriodReminderService;
    }

}
