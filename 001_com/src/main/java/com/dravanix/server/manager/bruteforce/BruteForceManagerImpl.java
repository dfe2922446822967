/*
 * Counts failed authentications per identifier in memory. When an identifier passes a configured
 * maximum, it can disable the account through the user manager and notifies an administrator and
 * the user. Failures live in an LRU map capped at 5000 entries, so at capacity a new identifier
 * evicts the least recently used one, whose count then starts over. Every access to the map
 * synchronizes on it, because LRUMap is not thread-safe. A success, an explicit reset or crossing
 * the maximum removes the entry, so counting restarts from zero afterwards.
 */
package com.dravanix.server.manager.bruteforce;

import com.dravanix.notification.domain.notification.application.NotifyAdminAboutBruteForceAttackService;
import com.dravanix.notification.domain.notification.application.NotifyUserAboutBruteForceAttackService;
import com.dravanix.server.info.AuthenticationFailureInfo;
import com.dravanix.server.manager.user.IUserManager;

import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.map.LRUMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Log4j2
@Component("bruteForceManager")
public class BruteForceManagerImpl implements IBruteForceManager {

    private NotifyUserAboutBruteForceAttackService notifyUserAboutBruteForceAttackService;

    private NotifyAdminAboutBruteForceAttackService notifyAdminAboutBruteForceAttackService;

    private IUserManager userManager;

    private final Map<String, AuthenticationFailureInfo> failures = new LRUMap<>(5000);

    /**
     * The check is strictly greater, so with a value of 5 the sixth failure triggers protection.
     */
    @Value("${dravanix.bruteforce.max.auth.failures}")
    private int maxAuthFailures;

    @Value("${dravanix.bruteforce.lock.account}")
    private boolean lockAccount;

    private void doBruteForceProtection(AuthenticationFailureInfo failureInfo) {
        boolean accountLocked = false;
        if (lockAccount) {
            // The notifications get the result of disableAccount, not the lockAccount flag, so
            // they report whether the account was really locked.
            accountLocked = userManager.disableAccount(failureInfo.getAuthenticationIdentifier());
        }
        log.info("activated bruteforce protection for: {} due to many failed login request. [ failed attempts : {} ]",
                failureInfo.getAuthenticationIdentifier(), failureInfo.getFailedAttempts());
        notifyAdminAboutBruteForceAttackService.notifyAdminAboutBruteForceAttack(
                failureInfo.getAuthenticationIdentifier(), accountLocked,
                failureInfo.getLogInfos(), failureInfo.getTimeOfFirstAuthFailure(), maxAuthFailures);
        notifyUserAboutBruteForceAttackService.notifyUserAboutBruteForceAttack(
                failureInfo.getAuthenticationIdentifier(), accountLocked);
    }


    public List<AuthenticationFailureInfo> getCurrentAuthenticationFailures() {
        synchronized (failures) {
            // The copy is taken under the lock, so callers get a snapshot that later map changes
            // do not affect.
            return List.copyOf(failures.values());
        }
    }

    @Transactional
    public void registerAuthenticationFailure(String authIdentifier, String logInfo) {
        AuthenticationFailureInfo failureInfo;
        int failedAttempts;
        AuthenticationFailureInfo exceededInfo = null;
        // Lookup, increment and removal share one lock, so two concurrent failures for the same
        // identifier cannot both create an entry or both trigger protection.
        synchronized (failures) {
            failureInfo = failures.get(authIdentifier);

            if (failureInfo == null) {
                failureInfo = new AuthenticationFailureInfo(authIdentifier);
                failures.put(failureInfo.getAuthenticationIdentifier(), failureInfo);
            }

            failureInfo.registerFailedAttempt(logInfo);

            failedAttempts = failureInfo.getFailedAttempts();

            if (failedAttempts > maxAuthFailures) {
                // Removing the entry here means protection fires once per crossing, and the next
                // failure starts a fresh count at one.
                exceededInfo = failures.remove(failureInfo.getAuthenticationIdentifier());
            }
        }

        log.info(
                "Registering an authentication failure for '{}' ({}). Failure attempts: {}/{} in bruteforce " +
                        "handling.", authIdentifier, logInfo, failedAttempts, maxAuthFailures);

        // Protection can disable the account and send notifications, so it runs outside the lock
        // and does not block other logins.
        if (exceededInfo != null) {
            doBruteForceProtection(exceededInfo);
        }
    }

    public void registerAuthenticationSuccess(String authIdentifier) {
        log.debug("Registering a successful authentication for '{}'", authIdentifier);
        synchronized (failures) {
            failures.remove(authIdentifier);
        }
    }

    public void resetAuthenticationFailures(List<String> authIdentifiers) {
        log.debug("Resetting some authentication failures for bruteforce protection");
        synchronized (failures) {
            // Identifiers that are not tracked are skipped without error.
            authIdentifiers.forEach(failures.keySet()::remove);
        }
    }


    /**
     * Replaces the value injected from configuration.
     */
    public void setLockAccount(boolean lockAccount) {
        this.lockAccount = lockAccount;
    }

    public void setMaxAuthFailures(int maxAuthFailures) {
        this.maxAuthFailures = maxAuthFailures;
    }

    @Autowired
    public void setNotifyAdminAboutBruteForceAttackService(NotifyAdminAboutBruteForceAttackService notifyAdminAboutBruteForceAttackService) {
        this.notifyAdminAboutBruteForceAttackService = notifyAdminAboutBruteForceAttackService;
    }

    @Autowired
    public void setNotifyUserAboutBruteForceAttackService(NotifyUserAboutBruteForceAttackService notifyUserAboutBruteForceAttackService) {
        this.notifyUserAboutBruteForceAttackService = notifyUserAboutBruteForceAttackService;
    }

    @Autowired
    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }
}
