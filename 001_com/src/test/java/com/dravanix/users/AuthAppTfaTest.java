/*
 * Runs the authenticator-app use cases end to end. A user placed in a group whose config sets the
 * app obligation is checked, registered, and verified with codes that the test computes itself
 * from the secret in the returned otpauth URI. Registration stays pending until the first valid
 * code. After that, codes of the current and previous 30 second period succeed, while older or
 * later ones fail. The second test covers a user outside such a group, an unknown UUID and an id
 * that is not a UUID. The random tag keeps group names and addresses unique.
 */
package com.dravanix.users;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.UserGroup;
import com.dravanix.tfa.domain.app.application.CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa;
import com.dravanix.tfa.domain.app.application.RegisterUserForAuthAppTfa;
import com.dravanix.tfa.domain.app.application.ResetUserFromAuthAppTfa;
import com.dravanix.tfa.domain.app.application.TfaAuthAppUserConfigurationDTO;
import com.dravanix.tfa.domain.app.application.VerifyUserTfaAuthAppCode;
import com.dravanix.tfa.domain.app.model.AuthAppError;
import com.dravanix.tfa.domain.app.model.TotpQrCode;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.lang3.RandomStringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Two-factor authentication with an authenticator app: a user of a group that requires it registers the app
 * with its first valid code (RFC 6238, computed here from the secret of the QR code), logs in with the codes of
 * the current period (and the delay window) only.
 */
class AuthAppTfaTest extends AbstractApplicationTest {

    @Autowired
    private RegisterUserForAuthAppTfa registerUserForAuthAppTfa;

    @Autowired
    private VerifyUserTfaAuthAppCode verifyUserTfaAuthAppCode;

    @Autowired
    private ResetUserFromAuthAppTfa resetUserFromAuthAppTfa;

    @Autowired
    private CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa checkIfUserIsConfiguredAndRegisteredForAuthAppTfa;

    @Autowired
    private ISecurityManager securityManager;

    @Autowired
    private IUserGroupManager userGroupManager;

    @Autowired
    private IUserManager userManager;

    @Autowired
    private IConfigManager configManager;

    /**
     * Lower-case random letters prefix the group name and the addresses of this test instance.
     */
    private final String tag = RandomStringUtils.randomAlphabetic(10).toLowerCase();

    @Test
    void userRegistersTheAppWithItsFirstValidCode() throws Exception {
        final String userUuid = userOfGroupRequiringTheApp().getUuid();
        // Once the group setting applies, the check yields the DTO built from (true, false),
        // before any registration.
        assertThat(Result.getSuccess(checkIfUserIsConfiguredAndRegisteredForAuthAppTfa.checkForUser(userUuid)))
                .isEqualTo(TfaAuthAppUserConfigurationDTO.from(true, false));
        // An unregistered user is turned away with USER_NOT_REGISTERED, so any six digits serve
        // here.
        assertThat(Result.getFailure(verifyUserTfaAuthAppCode.verify(userUuid, "123456"))).isEqualTo(AuthAppError.USER_NOT_REGISTERED);
        // nothing to reset yet (resetting a registration notifies the user, which needs the administrator's login)
        assertThat(Result.getFailure(resetUserFromAuthAppTfa.resetUser(userUuid))).isEqualTo(AuthAppError.USER_NOT_REGISTERED);

        final TotpQrCode qrCode = Result.getSuccess(registerUserForAuthAppTfa.registerUser(userUuid));
        assertThat(qrCode.getUri().getScheme()).isEqualTo("otpauth");
        // The URI's query is read as a single-value map; digits, period and algorithm must match
        // what totp below implements, or its codes would not agree with the server's.
        final Map<String, String> parameters = UriComponentsBuilder.fromUri(qrCode.getUri()).build().getQueryParams().toSingleValueMap();
        assertThat(parameters).containsEntry("digits", "6").containsEntry("period", "30").containsEntry("algorithm", "SHA1");
        // The secret travels Base32-encoded in the URI and is decoded to the raw key bytes that
        // the HMAC needs.
        final byte[] secret = new Base32().decode(parameters.get("secret"));
        // until it is confirmed, registering again shows the same secret
        assertThat(Result.getSuccess(registerUserForAuthAppTfa.registerUser(userUuid)).getUri()).isEqualTo(qrCode.getUri());

        // One instant is reused for every code, so all of them are relative to the same moment. If
        // a period boundary passes before a "current" code is verified, that code still falls in
        // the previous-period window that is accepted.
        final Instant now = Instant.now();
        // A blank code counts as missing and not as invalid.
        assertThat(Result.getFailure(verifyUserTfaAuthAppCode.verify(userUuid, " "))).isEqualTo(AuthAppError.CODE_IS_MISSING);
        // 300 seconds back is ten periods earlier, outside any accepted window.
        assertThat(Result.getFailure(verifyUserTfaAuthAppCode.verify(userUuid, totp(secret, now.minusSeconds(300)))))
                .isEqualTo(AuthAppError.CODE_IS_NOT_VALID);
        // The first valid code completes the registration, and the success value then reports the
        // user as registered.
        assertThat(Result.getSuccess(verifyUserTfaAuthAppCode.verify(userUuid, totp(secret, now))).isRegistered()).isTrue();
        // Once confirmed, registering again is refused instead of showing a new secret.
        assertThat(Result.getFailure(registerUserForAuthAppTfa.registerUser(userUuid))).isEqualTo(AuthAppError.USER_ALREADY_REGISTERED);

        // a registered user logs in with the current code, and with the previous one while the delay window lasts
        assertThat(Result.hasSucceeded(verifyUserTfaAuthAppCode.verify(userUuid, totp(secret, now.minusSeconds(30))))).isTrue();
        // 120 seconds ahead is four periods later, and it is rejected: the accepted window does
        // not reach that far forward.
        assertThat(Result.getFailure(verifyUserTfaAuthAppCode.verify(userUuid, totp(secret, now.plusSeconds(120)))))
                .isEqualTo(AuthAppError.CODE_IS_NOT_VALID);
        // Picks a code certain to differ from the current one: "000000", or "000001" if the
        // current code happens to be "000000".
        final String wrongCode = totp(secret, now).equals("000000") ? "000001" : "000000";
        assertThat(Result.getFailure(verifyUserTfaAuthAppCode.verify(userUuid, wrongCode))).isEqualTo(AuthAppError.CODE_IS_NOT_VALID);

    }

    @Test
    void onlyExistingUsersOfAGroupRequiringTheAppCanRegister() {
        // A user created without the obligated group is not configured for the app.
        final IUser guest = userManager.createUser(tag + ".guest@example.com");
        assertThat(Result.getFailure(registerUserForAuthAppTfa.registerUser(guest.getUuid())))
                .isEqualTo(AuthAppError.USER_NOT_CONFIGURED_FOR_AUTH_APP);
        // A well-formed UUID that belongs to no user gives USER_NOT_FOUND.
        assertThat(Result.getFailure(registerUserForAuthAppTfa.registerUser(UUID.randomUUID().toString())))
                .isEqualTo(AuthAppError.USER_NOT_FOUND);
        // A string that is not a UUID is rejected as an invalid id, not reported as an unknown
        // user.
        assertThat(Result.getFailure(verifyUserTfaAuthAppCode.verify("not-a-uuid", "123456")))
                .isEqualTo(AuthAppError.USER_ID_IS_NOT_VALID);
    }

    private IUser userOfGroupRequiringTheApp() {
        final Set roles = new HashSet<>(Set.of(securityManager.findRoleByName("ROLE_UI_USER")));
        final IUserGroup group = securityManager.saveUserGroup(new UserGroup(tag + "-tfa-app"), roles);
        // The obligation is stored as a config value on the group, looked up again by its uuid.
        configManager.saveValues(Map.of("dravanix.obligation.tfa.app", true), userGroupManager.findUserGroupByUuid(group.getUuid()));
        final IUser user = userManager.createUser(tag + ".tfa@example.com");
        // Removes any groups from creation, so the member's only group is the one that sets the
        // obligation.
        user.removeAllGroups();
        userManager.addUserToUserGroup(userGroupManager.findUserGroupByUuid(group.getUuid()), user);
        return userManager.saveUser(user);
    }

    /**
     * RFC 6238 with HMAC-SHA1, 30 second periods and 6 digits.
     */
    private static String totp(final byte[] secret, final Instant at) throws Exception {
        final Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        // The counter is the number of whole 30 second periods since the epoch, written as 8
        // big-endian bytes (ByteBuffer's default order); epoch second 59 gives 1 and 60 gives 2.
        final byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(at.getEpochSecond() / 30).array());
        // Dynamic truncation: the low 4 bits of the last byte give an offset of 0 to 15, so
        // reading offset+3 stays inside the 20-byte SHA-1 hash.
        final int offset = hash[hash.length - 1] & 0xf;
        // The four bytes from the offset form an int whose top bit is masked off, so the value is
        // never negative.
        final int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        // Keeps the last six decimal digits, zero-padded: 1234567 gives "234567" and 42 gives
        // "000042".
        return String.format("%06d", binary % 1_000_000);
    }
}
