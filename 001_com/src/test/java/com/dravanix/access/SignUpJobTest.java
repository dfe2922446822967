/*
 * Checks the sign-up paths an anonymous caller can reach and the code-checking rules behind the
 * invitation sign-up. The free-trial endpoints must answer 405 and leave no user behind, and the
 * invitation endpoints answer 401 for an address without an invitation. Two tests call the
 * TwoFactorAuthenticator directly. A generated code is hashed for storage and validated against
 * its plain value and its expiry, and failures are counted per user until the configured maximum
 * makes the attempt check throw. The last test builds the tracking service by hand around a mock
 * PipClient to see which event a sign-up produces.
 */
package com.dravanix.access;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isA;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromSignupPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.server.event.SignUpRequestedEvent;
import com.dravanix.server.manager.notification.exception.TfaRuntimeException;
import com.dravanix.server.manager.user.UserManager;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.twofactorauthentication.TwoFactorAuthenticator;
import com.dravanix.server.twofactorauthentication.TwoFactorAuthenticator.TfaCode;
import com.dravanix.user.domain.user.infrastructure.PipTrackNewUserAccountCreatedFromSignupService;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Jobs 7 and 8, sign up from an invitation and free-trial sign-up, as far as an anonymous caller
 * reaches, and the rules of the DAR code the invitation sign-up checks.
 */
class SignUpJobTest extends AbstractApplicationTest {

    @Autowired
    private TwoFactorAuthenticator twoFactorAuthenticator;

    @Autowired
    private UserManager userManager;

    @Autowired
    private IUserRepository userRepository;

    @Autowired
    private IConfigManager configManager;

    @Test
    void theFreeTrialIsOffByDefaultAndCreatesNoAccount() {
        String email = "freetrial-" + UUID.randomUUID() + "@example.com";
        Session session = new Session();
        // The policy lookup and the precheck both get 405 because the free trial is off by
        // default, and the final lookup shows the form post below created no account either.
        assertThat(session.get("/api/2/freetrial/passwordpolicy", String.class).getStatusCode()).isEqualTo(HttpStatus.METHOD_NOT_ALLOWED);
        assertThat(session.post("/api/2/freetrial/precheck", Map.of("email", email), String.class).getStatusCode())
                .isEqualTo(HttpStatus.METHOD_NOT_ALLOWED);

        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("firstName", "Free");
        form.add("lastName", "Trial");
        form.add("email", email);
        form.add("password", "Aa1!" + UUID.randomUUID());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // The form post uses the plain rest template, so the body goes out url-encoded with the
        // content type set above.
        assertThat(rest.postForEntity("/api/2/freetrial", new HttpEntity<>(form, headers), String.class).getStatusCode())
                .isEqualTo(HttpStatus.METHOD_NOT_ALLOWED);

        assertThat(userManager.findUserByEmail(email)).isNull();
    }

    @Test
    void anInvitationSignUpForAnAddressWithoutInvitationIsRefused() {
        // One body serves all three endpoints; its six-digit code is never compared, because the
        // address has no invitation and each endpoint answers 401.
        Map<String, Object> body = Map.of("command", Map.of("address", "uninvited-" + UUID.randomUUID() + "@example.com",
                "password", "Aa1!" + UUID.randomUUID(), "darCode", "123456"));
        Session session = new Session();

        assertThat(session.post("/api/2/signup/delivery/dar/send", body, String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(session.post("/api/2/signup/delivery", body, String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(session.post("/api/2/signup/dataroom", body, String.class).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void aDarCodeIsValidOnlyAsSentAndInTime() {
        // The user is handed the plain value, and only the hashed copy is what is kept, so each
        // check below compares a plain entry against a hash.
        TfaCode code = twoFactorAuthenticator.generateTfaCode();
        String sent = code.getValue();
        TfaCode stored = twoFactorAuthenticator.hashTfaCode(code);

        assertThat(stored.getValue()).isNotEqualTo(sent);
        assertThat(twoFactorAuthenticator.isValidSecondFactor(stored, sent)).isTrue();
        // Appending one digit makes the entry fail, so extra characters are not ignored. An expiry
        // one millisecond in the past fails even with the right value. A missing stored code
        // returns false rather than throwing.
        assertThat(twoFactorAuthenticator.isValidSecondFactor(stored, sent + "0")).isFalse();
        assertThat(twoFactorAuthenticator.isValidSecondFactor(new TfaCode(stored.getValue(), System.currentTimeMillis() - 1), sent)).isFalse();
        assertThat(twoFactorAuthenticator.isValidSecondFactor(null, sent)).isFalse();
    }

    @Test
    void tooManyWrongDarCodesBlockTheSignUp() {
        String email = "dar-" + UUID.randomUUID() + "@example.com";
        IUser user = userManager.initializeUserObject(email, email);
        // Starting at 1 records one failure fewer than the maximum: with a maximum of 5 that is
        // four failures, which still pass the check, and the fifth failure below makes it throw.
        for (int i = 1; i < twoFactorAuthenticator.getMaxAllowedTfaFailures(); i++) {
            twoFactorAuthenticator.updateAuthFailList(user);
        }
        assertThatCode(() -> twoFactorAuthenticator.checkTfaAttempts(user)).doesNotThrowAnyException();

        twoFactorAuthenticator.updateAuthFailList(user);

        assertThatThrownBy(() -> twoFactorAuthenticator.checkTfaAttempts(user)).isInstanceOf(TfaRuntimeException.class);
    }

    @Test
    void aSignUpIsTrackedAsAnAccountCreatedFromSignUp() {
        // The tracking service is built by hand around a mock PipClient, so the event it would
        // send can be verified on the mock.
        IUser user = createLoginUser("signup", "GROUP_GUEST");
        PipClient pipClient = mock(PipClient.class);

        inTransaction(() -> new PipTrackNewUserAccountCreatedFromSignupService(pipClient, userRepository, configManager)
                .trackNewUserAccountCreatedFromSignup(new SignUpRequestedEvent(user, new MockHttpServletRequest())));

        // The event must carry the user's uuid and be an AccountCreatedFromSignupPipEvent; the
        // last two arguments are not checked.
        verify(pipClient).trackEvent(eq(user.getUuid()), isA(AccountCreatedFromSignupPipEvent.class), any(), any());
    }
}
