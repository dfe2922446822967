/*
 * Verifies the server's clean-up jobs. Each test stores entries that are due for removal next to
 * ones that are not, then fires one job by name through runJob. runJob waits for that run and
 * checks it was done by the given cron bean; the test then asserts that only the due entries are
 * gone. Ages are faked by saving first and then rewriting the date column with a JPQL update
 * inside inTransaction. Settings changed for a test, the brute-force reset time and the download
 * protocol switch, are put back in finally blocks.
 */
package com.dravanix.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.Event;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolCleanUpCronJob;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocoller;
import com.dravanix.secumails.domain.protocol.model.SaveDownloadProtocol;
import com.dravanix.server.cron.AuthenticationFailureResetCronBean;
import com.dravanix.server.cron.ClearCaptchaBlackListCronBean;
import com.dravanix.server.cron.ClearTfaFailuresCronBean;
import com.dravanix.server.cron.CommittedUploadTicketCleanupCronBean;
import com.dravanix.server.cron.ExpiredTicketCleanupCronBean;
import com.dravanix.server.cron.ServerEventCleanUpCronBean;
import com.dravanix.server.cron.TransferCacheCleanUpCronBean;
import com.dravanix.server.info.AuthenticationFailureInfo;
import com.dravanix.server.manager.bruteforce.IBruteForceManager;
import com.dravanix.server.manager.captcha.ICaptchaManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.model.ServerEventLog;
import com.dravanix.server.model.User;
import com.dravanix.server.model.process.ProcessTicket;
import com.dravanix.server.model.transfer.DownloadTicket;
import com.dravanix.server.model.transfer.UploadTicket;
import com.dravanix.server.persistence.custom.ITransferTicketRepository;
import com.dravanix.server.persistence.misc.IServerEventLogRepository;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.server.persistence.ticket.IUploadTicketRepository;
import com.dravanix.server.twofactorauthentication.TwoFactorAuthenticator;
import com.dravanix.transfer.ISegmentTransferCachePool;

import jakarta.persistence.EntityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * The clean-up jobs, each fired through the scheduler, remove what is due and keep the rest.
 */
class CleanupJobsTest extends AbstractJobTest {

    @Autowired
    private EntityManager entityManager;
    @Autowired
    private IConfigManager configManager;
    @Autowired
    private ISegmentTransferCachePool transferCachePool;
    @Autowired
    private ITransferTicketRepository transferTicketRepository;
    @Autowired
    @Qualifier("captchaManager")
    private ICaptchaManager captchaManager;
    @Autowired
    private TwoFactorAuthenticator twoFactorAuthenticator;
    @Autowired
    @Qualifier("bruteForceManager")
    private IBruteForceManager bruteForceManager;
    /**
     * The cron bean itself is injected so its reset time can be shortened for one test and
     * restored afterwards.
     */
    @Autowired
    private AuthenticationFailureResetCronBean authenticationFailureResetCronBean;
    @Autowired
    private IProcessTicketRepository processTicketRepository;
    @Autowired
    private IServerEventLogRepository serverEventLogRepository;
    @Autowired
    private IUploadTicketRepository uploadTicketRepository;
    @Autowired
    private IUserManager userManager;
    @Autowired
    private SaveDownloadProtocol saveDownloadProtocol;
    @Autowired
    @Qualifier("downloadProtocol")
    private DownloadProtocoller downloadProtocoller;

    @Test
    void transferCacheCleanUpRemovesTheCachesOfTicketsNoLongerStored() throws Exception {
        // Both tickets are stored; only goneTicket's row is deleted later, so the two differ just
        // in whether their ticket is still in the database.
        final String goneTicket = createAuthorizedDownloadTicket();
        final String keptTicket = createAuthorizedDownloadTicket();
        // After this loop the pool lists a cache for each of the two uuids, which is what the job
        // compares against the stored tickets.
        for (String ticket : List.of(goneTicket, keptTicket)) {
            transferCachePool.returnCache(transferCachePool.get(ticket));
        }
        inTransaction(() -> entityManager.remove(transferTicketRepository.findByUuid(goneTicket)));

        runJob("transferCacheCleanUpCronBeanJob", TransferCacheCleanUpCronBean.class);

        assertThat(transferCachePool.getTransferTicketUuids()).doesNotContain(goneTicket).contains(keptTicket);
        // The kept cache is removed by hand so it does not stay in the pool after the test.
        transferCachePool.remove(keptTicket);
    }

    private String createAuthorizedDownloadTicket() {
        return inTransaction(() -> {
            final DownloadTicket ticket = new DownloadTicket(transferCachePool.getSegmentTransferCommitThreshold(), null);
            ticket.setState(8);
            transferTicketRepository.save(ticket);
            // flush writes the insert while the transaction is still open, before the uuid is
            // handed back to the test.
            entityManager.flush();
            return ticket.getUuid();
        });
    }

    @Test
    void clearCaptchaListsForgetsTheFailedLogins() throws Exception {
        final String user = unique("jobs-captcha");
        // Registers exactly the configured maximum of failures, for a maximum of 3 three calls,
        // and the next assertion shows that this count already makes a captcha required.
        for (int i = 0; i < configManager.findValueInteger("dravanix.captcha.max.auth.failures"); i++) {
            captchaManager.registerFailedAuthentication(user);
        }
        assertThat(captchaManager.isCaptchaRequired(user)).isTrue();

        runJob("clearCaptchaBlackListCronJob", ClearCaptchaBlackListCronBean.class);

        assertThat(captchaManager.isCaptchaRequired(user)).isFalse();
    }

    @Test
    void clearTfaFailuresEmptiesTheFailureAndSmsLists() throws Exception {
        // Username and address come from separate unique calls, so the two differ.
        final User user = new User(unique("jobs-tfa"), unique("jobs-tfa") + "@example.invalid");
        // The user is put into both lists the job is expected to empty, keyed by username as the
        // assertions read them.
        twoFactorAuthenticator.updateAuthFailList(user);
        twoFactorAuthenticator.updateSentSMSList(user);

        runJob("clearTfaFailuresCronJob", ClearTfaFailuresCronBean.class);

        assertThat(twoFactorAuthenticator.getAuthFailList()).doesNotContainKey(user.getUsername());
        assertThat(twoFactorAuthenticator.getSentSMSList()).doesNotContainKey(user.getUsername());
    }

    @Test
    void bruteForceResetDropsOnlyFailuresOlderThanTheResetTime() throws Exception {
        final String recent = unique("jobs-bruteforce-recent");
        bruteForceManager.registerAuthenticationFailure(recent, "test");
        runJob("authenticationFailureResetCronJob", AuthenticationFailureResetCronBean.class);
        // The configured reset time (1h) has not passed.
        assertThat(failureIdentifiers()).contains(recent);

        // Second phase: old is registered, the bean's reset time is cut to 1s, and the sleep of
        // 1200 ms makes old and the earlier recent more than one second old.
        final String old = unique("jobs-bruteforce-old");
        bruteForceManager.registerAuthenticationFailure(old, "test");
        authenticationFailureResetCronBean.setResetFailuresAfter("1s");
        try {
            Thread.sleep(1200);
            final String fresh = unique("jobs-bruteforce-fresh");
            // fresh is registered after the sleep, so it is under one second old when the job
            // runs; e.g. old at t and fresh at t+1.2 s, a run at t+1.3 s drops old and keeps
            // fresh.
            bruteForceManager.registerAuthenticationFailure(fresh, "test");
            runJob("authenticationFailureResetCronJob", AuthenticationFailureResetCronBean.class);
            assertThat(failureIdentifiers()).doesNotContain(old, recent).contains(fresh);
        } finally {
            // Restored from the configuration key, so later tests see the configured reset time
            // even if an assertion failed.
            authenticationFailureResetCronBean.setResetFailuresAfter(
                    configManager.findValueString("dravanix.bruteforce.reset.failures.after"));
        }
    }

    /**
     * Identifiers of the failures the manager currently holds, read after each job run.
     */
    private List<String> failureIdentifiers() {
        return bruteForceManager.getCurrentAuthenticationFailures().stream()
                .map(AuthenticationFailureInfo::getAuthenticationIdentifier).toList();
    }

    @Test
    void expiredProcessTicketsAreDeleted() throws Exception {
        // One ticket expired a second ago, the other expires in an hour (3,600,000 ms).
        final String expired = createProcessTicket(System.currentTimeMillis() - 1000);
        final String valid = createProcessTicket(System.currentTimeMillis() + 3_600_000);

        runJob("expiredTicketCleanupCronJob", ExpiredTicketCleanupCronBean.class);

        assertThat(processTicketRepository.findByUuid(expired)).isNull();
        assertThat(processTicketRepository.findByUuid(valid)).isNotNull();
    }

    private String createProcessTicket(long expirationTimestamp) {
        final ProcessTicket ticket = new ProcessTicket(UUID.randomUUID().toString(), expirationTimestamp);
        // HashMap and ArrayList copies give the entity mutable collections instead of the
        // immutable results of Map.of and List.of.
        ticket.setProcessTicketAttributes(new HashMap<>(Map.of(ProcessTicket.PROCESS_TYPE_ATTRIBUTE_NAME, "jobs-test")));
        ticket.setPageList(new ArrayList<>(List.of("page1", "page2")));
        return processTicketRepository.save(ticket).getUuid();
    }

    @Test
    void serverEventsOlderThanTheKeptDaysAreDeleted() throws Exception {
        final int keepInDays = configManager.findValueInteger("dravanix.servereventlog.cleanup.servereventlog.keepindays");
        // With keepInDays of 30, old is dated 31 days back and young 29 days back, one day either
        // side of the limit.
        final long old = createServerEvent(System.currentTimeMillis() - Duration.ofDays(keepInDays + 1L).toMillis());
        final long young = createServerEvent(System.currentTimeMillis() - Duration.ofDays(keepInDays - 1L).toMillis());

        runJob("serverEventLogCronJob", ServerEventCleanUpCronBean.class);

        assertThat(serverEventLogRepository.existsById(old)).isFalse();
        assertThat(serverEventLogRepository.existsById(young)).isTrue();
    }

    private long createServerEvent(long createdDate) {
        // The event is saved first to get its id; the constructor takes no date, so createdDate is
        // overwritten afterwards by a bulk update in its own transaction.
        final ServerEventLog event = serverEventLogRepository.save(
                new ServerEventLog(unique("jobs-event"), Event.CONFIGCHANGED, EventBaseData.build()));
        inTransaction(() -> entityManager.createQuery("update ServerEventLog set createdDate = :date where id = :id")
                .setParameter("date", createdDate).setParameter("id", event.getId()).executeUpdate());
        return event.getId();
    }

    @Test
    void committedUploadTicketsOlderThanTheThresholdAreDeleted() throws Exception {
        final int thresholdDays = configManager.findValueInteger("dravanix.delivery.cleanup.committed.threshold.days");
        // With a threshold of 7 days this timestamp lies 8 days back.
        final long overThreshold = System.currentTimeMillis() - Duration.ofDays(thresholdDays + 1L).toMillis();
        // The three tickets vary state and age one at a time: old with state 30, old with state
        // 10, and recent with state 30. Only the first may be removed, so the job must check both
        // state and age.
        final String oldCommitted = createUploadTicket(30, overThreshold);
        final String oldUncommitted = createUploadTicket(10, overThreshold);
        final String recentCommitted = createUploadTicket(30, System.currentTimeMillis());

        runJob("committedUploadTicketCleanupJob", CommittedUploadTicketCleanupCronBean.class);

        assertThat(uploadTicketRepository.findByUuid(oldCommitted)).isNull();
        assertThat(uploadTicketRepository.findByUuid(oldUncommitted)).isNotNull();
        assertThat(uploadTicketRepository.findByUuid(recentCommitted)).isNotNull();
    }

    @Test
    void downloadProtocolCleanUpRunsOnItsCronBeanOnlyWhileTheProtocolIsOn() throws Exception {
        // old is a random uuid used as the download ticket id of a protocol entry; no ticket with
        // that id is created.
        final String old = UUID.randomUUID().toString();
        final String user = userManager.createUser(unique("jobs-protocol") + "@example.com").getUuid();
        // The entry is dated 400 days back and is written inside inTransaction.
        inTransaction(() -> saveDownloadProtocol.save("10.0.0.9", System.currentTimeMillis() - Duration.ofDays(400).toMillis(),
                old, user, user, "Old", List.of("old.txt")));

        // The switch is off here, as the finally block below also leaves it, and the old entry
        // must survive this run.
        runJob("downloadProtocolCleanUpJob", DownloadProtocolCleanUpCronJob.class);
        assertThat(downloadProtocoller.readAllDownloadProtocols())
                .anyMatch(protocol -> protocol.getDownloadTicketId().getId().toString().equals(old));

        // Turned on only for the second run and switched off again in finally, even if the job
        // fails.
        configManager.saveValue("dravanix.delivery.protocol.download.enabled", true);
        try {
            runJob("downloadProtocolCleanUpJob", DownloadProtocolCleanUpCronJob.class);
        } finally {
            configManager.saveValue("dravanix.delivery.protocol.download.enabled", false);
        }
        // With the switch on, the same 400-day-old entry must now be gone.
        assertThat(downloadProtocoller.readAllDownloadProtocols())
                .noneMatch(protocol -> protocol.getDownloadTicketId().getId().toString().equals(old));
    }

    /**
     * lastActionDate is overwritten after the save with a JPQL update, since the constructor takes
     * no such date.
     */
    private String createUploadTicket(int state, long lastActionDate) {
        final UploadTicket ticket = new UploadTicket(transferCachePool.getSegmentTransferCommitThreshold(), null);
        ticket.setState(state);
        final String uuid = uploadTicketRepository.save(ticket).getUuid();
        inTransaction(() -> entityManager.createQuery("update UploadTicket set lastActionDate = :date where uuid = :uuid")
                .setParameter("date", lastActionDate).setParameter("uuid", uuid).executeUpdate());
        return uuid;
    }
}
