/*
 * Scheduled Quartz job that sends a notification with the licensed limit and the current number of
 * active licensed users when the handler's cached flag says the SecuRooms user limit is exceeded.
 * It trusts the handler's flag instead of recomputing it, but counts the users again at run time
 * so the reported figure is current. All collaborators come in through the setters and must be set
 * before the job runs.
 */
package com.dravanix.state.domain.license.infrastructure;

import com.dravanix.license.License;
import com.dravanix.notification.domain.notification.application.NotifyAboutMaxLicensedSecuRoomsUsersExceededService;
import com.dravanix.server.cron.AbstractExecuteInOneTransactionCronBean;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.persistence.user.IUserRepository;

import java.util.Optional;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Quartz will not start an overlapping run of this job.
 */
@DisallowConcurrentExecution
@Component
@Log4j2
public class MaxLicensedSecuRoomsUsersExceededNotificationCronBean extends AbstractExecuteInOneTransactionCronBean {

    private MaxLicensedSecuRoomsUsersExceededHandler usersExceededHandler;
    private ILicenseManager licenseManager;
    private IUserRepository userRepository;
    private NotifyAboutMaxLicensedSecuRoomsUsersExceededService notifyAboutMaxLicensedSecuRoomsUsersExceededService;

    @Override
    public void doExecuteInOneTransaction() {
        // A false flag ends the run before any counting or notification happens.
        if (!usersExceededHandler.isMaxLicensedSecuRoomsUsersExceeded()) {
            log.debug("Maximum of licensed SecuRoom users is not exceeded");
            return;
        }

        // With no license loaded, the limit falls back to 0, so the notification still goes out
        // with a limit of zero instead of failing on a null license.
        Long maxUsers = Optional.ofNullable(licenseManager.getLicense())
                .map(License::getMaxLicensedSecuRoomsUsers)
                .orElse(0L);

        // The count is read at run time, so it may differ from the count the handler saw when it
        // set the flag.
        int countActiveSecuRoomsLicensedUsers = userRepository.countActiveSecuRoomsLicensedUsers();

        notifyAboutMaxLicensedSecuRoomsUsersExceededService.notifyAboutMaxLicensedSecuRoomsUsersExceeded(maxUsers, countActiveSecuRoomsLicensedUsers);

        log.info("Notification send to admin users about Maximum Licensed SecuRooms users being exceeded!");
    }

    /**
     * The qualifier picks the licenseManager bean, matching the one the handler uses.
     */
    @Autowired
    public void setLicenseManager(
            @Qualifier("licenseManager")
            ILicenseManager licenseManager
    ) {
        this.licenseManager = licenseManager;
    }

    @Autowired
    public void setNotifyAboutMaxLicensedSecuRoomsUsersExceededService(NotifyAboutMaxLicensedSecuRoomsUsersExceededService notifyAboutMaxLicensedSecuRoomsUsersExceededService) {
        this.notifyAboutMaxLicensedSecuRoomsUsersExceededService = notifyAboutMaxLicensedSecuRoomsUsersExceededService;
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
