/*
 * Gates logins behind an emailed numeric code held in memory per user UUID.
 * generateVerificationCodeAndSendNotification creates a code, stores it in the user's
 * UserCodeMetaData and notifies the user; solveCodeForUser checks a submitted code against the
 * stored unexpired codes and, after too many failures, disables the account and drops its
 * metadata. A solved code marks the user verified until registerSuccessfulLogin removes the
 * metadata, after which verification applies again. Code length, lifetime, count kept, failure
 * limit and request throttling come from the injected properties.
 */
package com.dravanix.server.manager.verification;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.notification.domain.notification.application.NotifyAboutLoginAccountVerificationService;
import com.dravanix.notification.domain.notification.application.NotifyAdminAboutDisabledUserByLoginAccountVerificationService;
import com.dravanix.notification.domain.notification.application.NotifyUserAboutDisabledUserByLoginAccountVerificationService;
import com.dravanix.server.authentication.exception.post.LoginAccountVerificationCodeErrorException;
import com.dravanix.server.authentication.exception.post.LoginAccountVerificationRequestedTooManyCodesException;
import com.dravanix.server.authentication.exception.post.LoginAccountVerificationUserDisabledException;
import com.dravanix.server.info.AuthenticationFailureInfo;
import com.dravanix.server.manager.user.UserManager;
import com.dravanix.server.model.User;
import com.dravanix.util.CryptoUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Log4j2
@Component
@RequiredArgsConstructor
public class LoginAccountVerificationManager implements ILoginAccountVerificationManager {
    /**
     * Held in persistCode and tryToSolveCode. It serializes metadata creation, addCode and
     * tryToSolveCode, whose queue and counters are not synchronized.
     */
    private final Object $lock = new Object[0];
    /**
     * Alphabet for generated codes, so every code contains only digits.
     */
    private static final char[] NUMERIC = "0123456789".toCharArray();

    @Setter
    @Value("${dravanix.account.verification.email.on.login.code.length}")
    private int codeLength;

    /**
     * Minutes a code stays valid after it is stored; 10 gives an expiry 600000 ms after addCode.
     */
    @Setter
    @Value("${dravanix.account.verification.email.on.login.code.valid.minutes}")
    private int validMinutes;

    /**
     * Maximum number of codes kept per user; storing another drops the oldest.
     */
    @Setter
    @Value("${dravanix.account.verification.email.on.login.code.valid.amount}")
    private int validCodeAmounts;

    /**
     * Failed solve attempts at which the account is disabled; the same number is passed to both
     * disabled notifications.
     */
    @Setter
    @Value("${dravanix.account.verification.email.on.login.retries.before.deactivate}")
    private int maxTriesBeforeDeactivate;

    /**
     * Code requests counted before a wait period starts; the request that reaches this count still
     * succeeds.
     */
    @Setter
    @Value("${dravanix.account.verification.email.on.login.code.amounts.until.wait.timer}")
    private int codesUntilWaitTimer;

    @Setter
    @Value("${dravanix.account.verification.email.on.login.wait.timer.seconds}")
    private int waitTimerSeconds;

    private final UserManager userManager;
    private final IConfigManager configManager;
    private final NotifyAboutLoginAccountVerificationService notifyAboutLoginAccountVerificationService;
    private final NotifyAdminAboutDisabledUserByLoginAccountVerificationService notifyAdminAboutDisabledUserByLoginAccountVerificationService;
    private final NotifyUserAboutDisabledUserByLoginAccountVerificationService notifyUserAboutDisabledUserByLoginAccountVerificationService;

    /**
     * Maps the user UUID to its {@link UserCodeMetaData}.
     * The verification code - result of {@link UserCodeMetaData#tryToSolveCode(String)} - is stored as a boolean flag {@link UserCodeMetaData#hasSolvedCode}.
     */
    protected final Map<String, UserCodeMetaData> usersCodeMetaData = new ConcurrentHashMap<>();

    @Override
    public void generateVerificationCodeAndSendNotification(final String userIdentifier) {
        // Checked first, so a user with a solved code or without the setting gets
        // IllegalArgumentException and no code is created.
        if (!isVerificationRequired(userIdentifier)) {
            throw new IllegalArgumentException("Verification is not required for user \"" + userIdentifier + "\"");
        }

        final User user = findUser(userIdentifier);
        final String code = generateCode();
        // Stored before the notification is sent, so a throttling exception from addCode ends the
        // call before any message goes out.
        persistCode(user, code);
        sendNotification(user, code);
    }

    @Override
    public void solveCodeForUser(final HttpServletRequest httpServletRequest, final String userIdentifier, final String code) {
        final User user = findUser(userIdentifier);
        if (!isVerificationRequired(user)) {
            throw new IllegalArgumentException("Verification is not required for user \"" + userIdentifier + "\"");
        }

        // Passing false means a user who never requested a code has no metadata, which counts as a
        // failed attempt below without creating any state.
        final UserCodeMetaData userCodeMetaData = getOrCreateUserCodeMetaData(user, false);
        final var solvedSuccessfully = userCodeMetaData != null && userCodeMetaData.tryToSolveCode(code);
        // Every failure ends in an exception from deactivateUserIfReachedMaxFailures; returning
        // normally means the code was accepted.
        if (!solvedSuccessfully) {
            deactivateUserIfReachedMaxFailures(httpServletRequest, user);
        }
    }

    private void deactivateUserIfReachedMaxFailures(final HttpServletRequest httpServletRequest, final User user) {
        final UserCodeMetaData userCodeMetaData = getOrCreateUserCodeMetaData(user, false);
        // With a limit of 3, the third wrong code reaches the maximum; null metadata never does
        // and gives the retry exception.
        if (userCodeMetaData != null && userCodeMetaData.reachedFailureMaximum()) {
            userManager.disableAccount(user);
            sendUserDisabledNotifications(httpServletRequest, user);

            // Removing the metadata resets failures, codes and throttling for the disabled user.
            this.usersCodeMetaData.remove(user.getUuid());

            throw new LoginAccountVerificationUserDisabledException("Verification code validation failed too often. User was disabled");
        } else {
            throw new LoginAccountVerificationCodeErrorException("Verification code could not be validated. Please try again or request a new code");
        }
    }

    @Override
    public boolean isVerificationRequired(final String userIdentifier) {
        return isVerificationRequired(findUser(userIdentifier));
    }

    private boolean isVerificationRequired(final User user) {
        // A user who solved a code is not asked again until registerSuccessfulLogin clears the
        // metadata.
        if (isUserVerified(user)) {
            return false;
        }

        configManager.combineGroupConfigurations(user);
        // The setting is read from the user after combineGroupConfigurations has run on it; only
        // Boolean TRUE enables verification, while null or any other value means it is not
        // required.
        return Boolean.TRUE.equals(user.getValue("dravanix.account.verification.email.on.login"));
    }

    @Override
    public void registerSuccessfulLogin(final String userIdentifier) {
        final User user = findUser(userIdentifier);
        // Removes codes, counters and the solved flag, so verification applies again on the user's
        // next login.
        this.usersCodeMetaData.remove(user.getUuid());
    }

    private boolean isUserVerified(final User user) {
        final UserCodeMetaData userCodeMetaData = getOrCreateUserCodeMetaData(user, false);
        return userCodeMetaData != null && userCodeMetaData.isHasSolvedCode();
    }

    private void persistCode(final User user, final String code) {
        synchronized ($lock) {
            getOrCreateUserCodeMetaData(user, true).addCode(code);
        }
    }

    private void sendNotification(final User user, final String code) {
        notifyAboutLoginAccountVerificationService.notifyAboutLoginAccountVerification(user, code);
        log.debug("Code sent for Account verification for user \"{}\"", user.getAddress());
    }

    protected void sendUserDisabledNotifications(final HttpServletRequest httpServletRequest, final User user) {
        final AuthenticationFailureInfo failureInfo = new AuthenticationFailureInfo(user.getUsername());
        // One failed attempt is registered on the info object before it is passed to the admin
        // notification.
        failureInfo.registerFailedAttempt("");
        notifyAdminAboutDisabledUserByLoginAccountVerificationService.notifyAdminAboutDisabledUser(httpServletRequest, user, failureInfo, maxTriesBeforeDeactivate);
        notifyUserAboutDisabledUserByLoginAccountVerificationService.notifyUserAboutDisabledUser(user, maxTriesBeforeDeactivate);
        log.debug("Account verification for user \"{}\" failed. User was disabled", user.getAddress());
    }

    private User findUser(final String userIdentifier) {
        // The same identifier is passed as both email and username, so either form finds the user;
        // no match throws IllegalArgumentException.
        final User user = userManager.findDravanixUserInDatabaseByEmailOrUsername(userIdentifier, userIdentifier);
        if (user == null) {
            throw new IllegalArgumentException("Could not find user for identifier \"" + userIdentifier + "\"");
        }
        return user;
    }

    protected String generateCode() {
        final SecureRandom secureRandom = CryptoUtil.getInstance().createSecureRandom();
        // Draws codeLength characters from the whole NUMERIC array using the SecureRandom, so
        // codeLength 6 gives six digits that may start with 0.
        return RandomStringUtils.random(codeLength, 0, 0, false, true, NUMERIC, secureRandom);
    }

    /**
     * @param user
     * @param createNew if true and no metadata exists, create a new metadata object. If false and no metadata exists, {@code null} will be returned
     * @return the metadata for the user.
     */
    private UserCodeMetaData getOrCreateUserCodeMetaData(final User user, final boolean createNew) {
        final String key = user.getUuid();
        // computeIfAbsent creates and stores metadata at most once per UUID, even under concurrent
        // calls; the plain get returns null when none exists.
        return createNew
                ? usersCodeMetaData.computeIfAbsent(key, uuid -> newUserCodeMetaData())
                : usersCodeMetaData.get(key);
    }

    protected UserCodeMetaData newUserCodeMetaData() {
        return new UserCodeMetaData();
    }

    /**
     * Expiry is an absolute epoch time in milliseconds; a code counts as expired only once the
     * current time is strictly past it.
     */
    protected record VerificationCode(@NonNull String value, long expiryTime) {

        public boolean expired() {
            return System.currentTimeMillis() > expiryTime;
        }

    }

    /**
     * Non-static inner class so it reads the enclosing manager's settings and lock; one instance
     * holds a user's codes, failure count, solved flag and throttling state.
     */
    protected class UserCodeMetaData {

        /**
         * Set only on a successful solve and never reset on the object; removing the metadata from
         * the map is what clears it.
         */
        @Getter
        protected boolean hasSolvedCode = false;
        private final AtomicInteger failedSolveAttempts = new AtomicInteger(0);
        protected final Queue<VerificationCode> codes = new ArrayDeque<>();

        private final AtomicInteger requestedCodesSinceLastWait = new AtomicInteger(0);
        /**
         * Epoch seconds until which further code requests are refused; 0 means no wait is pending.
         */
        private long timestampUntilWaitIsOverInSeconds = 0;

        public void addCode(final String code) {
            checkWaitAfterRequestTooManyCodes();
            final long expiryTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(validMinutes);
            final VerificationCode verificationCode = new VerificationCode(code, expiryTime);
            // With validCodeAmounts 3 and three codes stored, the head (oldest) is dropped before
            // the fourth is appended, keeping three.
            if (this.codes.size() >= validCodeAmounts) {
                this.codes.remove();
            }
            this.codes.add(verificationCode);
        }

        /**
         * With codesUntilWaitTimer 3 and waitTimerSeconds 60: requests one and two return early,
         * the third sets the wait to now plus 60 seconds yet succeeds, a fourth within that minute
         * throws, and the first request afterwards resets both values and counts as one.
         */
        private void checkWaitAfterRequestTooManyCodes() {
            if (isHasToWaitBeforeNextCodeRequest()) {
                throw new LoginAccountVerificationRequestedTooManyCodesException("Requested too many codes. Wait for " + waitTimerSeconds + " seconds until next code request.");
            }
            // we can only reach here if wait time is over or none was set before.
            if (timestampUntilWaitIsOverInSeconds != 0) {
                // reset when waiting time is over
                timestampUntilWaitIsOverInSeconds = 0;
                requestedCodesSinceLastWait.set(0);
            }

            final int currentAmount = requestedCodesSinceLastWait.incrementAndGet();
            if (currentAmount < codesUntilWaitTimer) {
                // we did not request too many codes. We can continue execution
                return;
            }
            if (currentAmount == codesUntilWaitTimer) {
                // we requested too many codes and not specified wait interval. Save wait interval.
                timestampUntilWaitIsOverInSeconds = (System.currentTimeMillis() / 1000) + waitTimerSeconds;
            }
        }

        /**
         * @return true, if wait time has not passed. False, if wait time was set but it has passed.
         */
        private boolean isHasToWaitBeforeNextCodeRequest() {
            return timestampUntilWaitIsOverInSeconds > (System.currentTimeMillis() / 1000);
        }

        public boolean tryToSolveCode(final String code) {
            synchronized ($lock) {
                for (final VerificationCode verificationCode : codes) {
                    // intended: Start by checking the age of the oldest code and works its way up.
                    if (verificationCode.expired()) {
                        codes.remove(verificationCode);
                    } else if (verificationCode.value.equals(code)) {
                        // A match resets the failure count and discards all stored codes, so each
                        // code works at most once.
                        this.failedSolveAttempts.set(0);
                        this.codes.clear();
                        hasSolvedCode = true;
                        return true;
                    }
                }
                // here it means that the code was wrong
                failedSolveAttempts.incrementAndGet();
                // Also reached when the queue is empty, so submitting a code with none stored
                // counts as a failure.
                return false;
            }
        }

        /**
         * Compared with >=, so with a limit of 3 the third failure since the last success returns
         * true.
         */
        public boolean reachedFailureMaximum() {
            return this.failedSolveAttempts.get() >= maxTriesBeforeDeactivate;
        }

    }
}
