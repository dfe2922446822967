/*
 * Checks the captcha rules on a captcha manager built directly, outside any application context.
 * It allows two failed logins per user and switches to whitelist mode once three users are
 * blacklisted. JUnit makes a new test object for each method, so every test starts with empty
 * lists and the limits set again in the constructor.
 */
package com.dravanix.access;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.server.manager.captcha.CaptchaManagerImpl;

import org.junit.jupiter.api.Test;

/**
 * The captcha rules the login rests on: a blacklist of failed logins per user until too many users
 * are on it, then a whitelist of users who proved themselves.
 */
class CaptchaManagerRulesTest {

    private final CaptchaManagerImpl captchaManager = new CaptchaManagerImpl();

    /**
     * With these limits the trace is short: the second failure of one user turns the captcha on
     * for that user, and the third blacklisted user turns it on for everyone not whitelisted.
     */
    CaptchaManagerRulesTest() {
        captchaManager.setMaxFailedAuths(2);
        captchaManager.setBlackListThreshold(3);
    }

    @Test
    void aUserNeedsTheCaptchaAfterMaxFailuresUntilASuccess() {
        captchaManager.registerFailedAuthentication("alice");
        assertThat(captchaManager.isCaptchaRequired("alice")).isFalse();
        // The second failure is registered as "Alice" yet counts for "alice", so names are matched
        // regardless of case, and two failures reach the limit of two.
        captchaManager.registerFailedAuthentication("Alice");
        assertThat(captchaManager.isCaptchaRequired("alice")).isTrue();
        assertThat(captchaManager.isCaptchaRequired("bob")).isFalse();
        assertThat(captchaManager.createCaptcha("alice")).isNotNull();
        // A wrong solution throws rather than returning false.
        assertThatThrownBy(() -> captchaManager.solveCaptcha("alice", "wrong")).isInstanceOf(IllegalArgumentException.class);

        // A successful login clears the user's failures, so the captcha is off again afterwards.
        captchaManager.registerSuccessfulAuthentication("alice");

        assertThat(captchaManager.isCaptchaRequired("alice")).isFalse();
        // Once the user no longer needs a captcha, none can be created for them, and the call
        // throws.
        assertThatThrownBy(() -> captchaManager.createCaptcha("alice")).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void aFullBlacklistRequiresTheCaptchaFromEveryoneNotWhitelisted() {
        captchaManager.registerFailedAuthentication("a");
        captchaManager.registerFailedAuthentication("b");
        captchaManager.registerFailedAuthentication("c");

        // Three users on the blacklist reach the threshold of three, so even a name that never
        // failed now needs the captcha.
        assertThat(captchaManager.isCaptchaRequired("newcomer")).isTrue();
        captchaManager.registerSuccessfulAuthentication("newcomer");
        assertThat(captchaManager.isCaptchaRequired("newcomer")).isFalse();
        // In whitelist mode one failure is enough to need the captcha again, well under the
        // per-user limit of two.
        captchaManager.registerFailedAuthentication("newcomer");
        assertThat(captchaManager.isCaptchaRequired("newcomer")).isTrue();

        captchaManager.clearLists();
        // Clearing both lists ends whitelist mode, so the newcomer is free again.
        assertThat(captchaManager.isCaptchaRequired("newcomer")).isFalse();
    }

    @Test
    void aForcedCaptchaIsRequiredEvenWithoutAUserName() {
        // With no failures even the empty name needs no captcha. Forcing makes it required for
        // every name, the empty one included.
        assertThat(captchaManager.isCaptchaRequired("")).isFalse();
        captchaManager.setCaptchaForced(true);
        assertThat(captchaManager.isCaptchaRequired("")).isTrue();
        assertThat(captchaManager.isCaptchaRequired("anyone")).isTrue();
    }
}
