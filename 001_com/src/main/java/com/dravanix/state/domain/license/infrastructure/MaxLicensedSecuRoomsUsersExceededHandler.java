/*
 * Keeps a cached yes/no answer to whether the active SecuRooms licensed users outnumber the
 * license limit. As an aspect, it recomputes that answer after any method annotated with
 * MaxLicensedSecuRoomsUsersRelevant returns normally, and it computes it for the first time once
 * the application is ready. Readers such as the cron jobs and the Licenses adapter only read the
 * cached flag and never trigger a probe.
 */
package com.dravanix.state.domain.license.infrastructure;

import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.Assert;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.time.StopWatch;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@Aspect
@AllArgsConstructor(access = AccessLevel.PROTECTED)
@Log4j2
public class MaxLicensedSecuRoomsUsersExceededHandler {

    private final ILicenseManager licenseManager;
    private final IUserRepository userRepository;

    /**
     * Both flags are atomic because probes from advised calls and from the asynchronous ready
     * handler may run on other threads than the readers.
     */
    private final AtomicBoolean isMaxLicensedSecuRoomsUsersExceeded = new AtomicBoolean(false);
    private final AtomicBoolean applicationStarted = new AtomicBoolean(false);

    public boolean isMaxLicensedSecuRoomsUsersExceeded() {
        return isMaxLicensedSecuRoomsUsersExceeded.get();
    }

    /**
     * The advice runs only after a normal return, so an annotated method that throws leaves the
     * flag untouched. Until startup completes, every call is ignored and the flag stays false.
     */
    @AfterReturning("@annotation(com.dravanix.state.domain.license.infrastructure.MaxLicensedSecuRoomsUsersRelevant)")
    void checkForMaxLicensedSecuRoomsUsersExceeded() {
        if(applicationStarted.get()) {
            log.debug("Probing for exceeded max licensed securooms users...");
            StopWatch watch = StopWatch.createStarted();
            Assert.notNull(licenseManager.getLicense(), "No license loaded yet.");
            long maxLicensedSecuRoomsUsers = licenseManager.getLicense().getMaxLicensedSecuRoomsUsers();
            int countActiveSecuRoomsLicensedUsers = userRepository.countActiveSecuRoomsLicensedUsers();
            // The comparison is strict: with a limit of 10, ten active users is not exceeded, but
            // eleven is.
            isMaxLicensedSecuRoomsUsersExceeded.set(maxLicensedSecuRoomsUsers < countActiveSecuRoomsLicensedUsers);

            watch.stop();
            log.debug("Max licensed securooms users exceeded? -> {}, probing took {} ms", isMaxLicensedSecuRoomsUsersExceeded.get(), watch.getTime(TimeUnit.MILLISECONDS));
        }
    }

    @EventListener
    @Async
    public void handle(ApplicationReadyEvent event) {
        // The started flag must be set before the probe; otherwise the probe below would skip
        // itself.
        applicationStarted.set(true);
        checkForMaxLicensedSecuRoomsUsersExceeded();
    }

}
