/*
 * Scheduled Quartz job that sends a notification when the handler reports the SecuRooms user limit
 * as exceeded; the notification carries the whole license and the current number of active
 * licensed users. The job reads the handler's cached flag instead of probing itself, then counts
 * the users again so the notification has the current figure. Its collaborators arrive through the
 * setter methods, so all four must be injected before the first run.
 */
package com.dravanix.state.domain.license.infrastructure;

import com.dravanix.notification.domain.notification.application.NotifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService;
import com.dravanix.server.cron.AbstractExecuteInOneTransactionCronBean;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Quartz does not start a second run of this job while one is still executing.
 */
@DisallowConcurrentExecution
@Component
@Log4j2
public class MaxLicensedSecuRoomsUsersExceededBestandskundenNotificationCronBean extends AbstractExecuteInOneTransactionCronBean {

    private MaxLicensedSecuRoomsUsersExceededHandler usersExceededHandler;
    private ILicenseManager licenseManager;
    private IUserRepository userRepository;
    private NotifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService notifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService;

    @Override
    public void doExecuteInOneTransaction() {
        // When the flag is false the job returns early, so nothing is counted or sent.
        if (!usersExceededHandler.isMaxLicensedSecuRoomsUsersExceeded()) {
            log.debug("Maximum of licensed SecuRoom users is not exceeded");
            return;
        }

        int countActiveSecuRoomsLicensedUsers = userRepository.countActiveSecuRoomsLicensedUsers();

        // The license object itself is passed along as getLicense returns it at this moment,
        // whereas the other notification job reduces it to the numeric limit.
        notifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService.notifyAboutMaxLicensedSecuRoomsUsersExceededBestandskunden(licenseManager.getLicense(), countActiveSecuRoomsLicensedUsers);

        log.info("Notification send to Acmesoft for Maximum Licensed SecuRooms users being exceeded!");
    }

    /**
     * The qualifier selects the ILicenseManager bean named licenseManager, the same one the
     * handler reads its limit from.
     */
    @Autowired
    public void setLicenseManager(
            @Qualifier("licenseManager")
            ILicenseManager licenseManager
    ) {
        this.licenseManager = licenseManager;
    }

    @Autowired
    public void setNotifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService(NotifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService notifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService) {
        this.notifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService = notifyAboutMaxLicensedSecuRoomsUsersExceededBestandskundenService;
    }

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Autowired
    public void setUsersExceededHandler(MaxLicensedSecuRoomsUsersExceededHandler usersExceededHandler) {
        this.usersExceededHandler = usersExceededHandler;
    }

}
