/*
 * Drives the SecuPass services against the application and the user records they change. One
 * method registers the SecuPass and the version 2 key pair together, then updates and resets them,
 * checking each step through the services and on the stored user. Another works with a version 2
 * key pair set directly on the user. Further methods cover the analytics version taken from the
 * stored key, who may reset a user's SecuPass, the checks on client input, and the form page
 * re-rendered after an incomplete post. Failures come back as Either values whose left side
 * carries a SecuPassErrorCode, which reason reads out.
 */
package com.dravanix.users;

import static org.assertj.core.api.Assertions.assertThat;

import com.amplitude.ampli.Identify;
import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.application.EncryptedPrivateKeyInput;
import com.dravanix.e2ee.domain.secupass.application.HasSecuPassForUserWithEmailService;
import com.dravanix.e2ee.domain.secupass.application.ResetSecuPassService;
import com.dravanix.e2ee.domain.secupass.application.SecuPassInput;
import com.dravanix.e2ee.domain.secupass.application.SecuPassV2Input;
import com.dravanix.e2ee.domain.secupass.model.EncryptedPrivateKey;
import com.dravanix.e2ee.domain.secupass.model.RegisterSecuPassX;
import com.dravanix.e2ee.domain.secupass.model.ResetSecuPassV2;
import com.dravanix.e2ee.domain.secupass.model.ResetSecuPassX;
import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.e2ee.domain.secupass.model.SecuPassDomainErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.e2ee.domain.secupass.model.SecuPassErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassRegistered;
import com.dravanix.e2ee.domain.secupass.model.SecuPassValidationErrorCode;
import com.dravanix.e2ee.domain.secupass.model.SecuPassX;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.e2ee.domain.secupass.model.SecuPassesX;
import com.dravanix.e2ee.domain.secupass.model.update.UpdateSecuPassX;
import com.dravanix.e2ee.domain.secupass.modelv2.EncryptedPrivateKeyV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SaltV2;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2;
import com.dravanix.model.IUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure.AmplitudeUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.security.SecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.User;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The SecuPasses of a user (the SecuPass, the version 2 key pair on the user, and both together as SecuPass X):
 * registered once, updated, reset, as the services do for the user whose id they are given; and the page on which a
 * user creates the SecuPass.
 */
class SecuPassTest extends AbstractApplicationTest {

    @Autowired
    private RegisterSecuPassX registerSecuPassX;

    @Autowired
    private UpdateSecuPassX updateSecuPassX;

    @Autowired
    private ResetSecuPassX resetSecuPassX;

    @Autowired
    private ResetSecuPassV2 resetSecuPassV2;

    @Autowired
    private ResetSecuPassService resetSecuPassService;

    @Autowired
    private HasSecuPassForUserWithEmailService hasSecuPassForUserWithEmailService;

    @Autowired
    private SecuPasses secuPasses;

    @Autowired
    private SecuPassesX secuPassesX;

    @Autowired
    private IUserManager userManager;

    @Autowired
    private ISecurityManager securityManager;

    @Autowired
    private IConfigManager configManager;

    /**
     * Random lowercase suffix that keeps these email addresses apart from other users in the
     * database.
     */
    private final String tag = RandomStringUtils.randomAlphabetic(10).toLowerCase();

    @Test
    void bothSecuPassesAreRegisteredOnceUpdatedAndResetTogether() {
        final IUser user = userManager.createUser(tag + ".x@example.com");
        // The services take a SecutransferUserId, so the user's UUID string is parsed once and
        // wrapped.
        final SecutransferUserId userId = SecutransferUserId.from(UUID.fromString(user.getUuid()));
        assertThat(Result.getSuccess(hasSecuPassForUserWithEmailService.hasSecuPassForUserWithEmail(user.getEmail()))).isFalse();

        // Both parts are registered in one call. The V2 part uses the public key "public-key-"
        // plus tag, which is why the stored user shows that key.
        final SecuPassX registered = Result.getSuccess(registerSecuPassX.register(secuPass(userId, 1), secuPassV2(userId, "sk-1", "salt-1")));
        assertThat(registered.getSecuPass().getPublicKey()).isEqualTo(bytes(1, 20));
        IUser stored = userManager.findUserByUuid(user.getUuid());
        assertThat(stored.isE2eEnabled()).isTrue();
        assertThat(stored.getPublicKey()).isEqualTo("public-key-" + tag);
        assertThat(stored.getPrivateKey()).isEqualTo("sk-1");
        assertThat(Result.getSuccess(hasSecuPassForUserWithEmailService.hasSecuPassForUserWithEmail(user.getEmail()))).isTrue();
        // A second registration for the same user is refused with SECU_PASS_ALREADY_EXISTS, even
        // with different keys.
        assertThat(reason(registerSecuPassX.register(secuPass(userId, 2), secuPassV2(userId, "sk-2", "salt-2"))))
                .isEqualTo(SecuPassDomainErrorCode.SECU_PASS_ALREADY_EXISTS);

        // The update replaces the SecuPass's encrypted private key and the V2 key and salt, while
        // the user's public key stays as registered.
        final SecuPassX updated = Result.getSuccess(updateSecuPassX.update(userId, encryptedPrivateKey(3),
                EncryptedPrivateKeyV2.from("sk-3").get(), SaltV2.from("salt-3").get()));
        assertThat(updated.getSecuPass().getEncryptedPrivateKey()).isEqualTo(encryptedPrivateKey(3));
        // Reads the key back through SecuPassesX to show that the new key was stored, not only
        // returned.
        assertThat(secuPassesX.findByUserId(userId)).map(x -> x.getSecuPass().getEncryptedPrivateKey()).contains(encryptedPrivateKey(3));
        stored = userManager.findUserByUuid(user.getUuid());
        assertThat(stored.getPrivateKey()).isEqualTo("sk-3");
        assertThat(stored.getSecuPassGenerationSalt()).isEqualTo("salt-3");
        assertThat(stored.getPublicKey()).isEqualTo("public-key-" + tag);

        // A reset removes both parts: end-to-end encryption is off on the user, the private key is
        // unassigned and no SecuPass remains.
        assertThat(Result.hasSucceeded(resetSecuPassX.reset(userId))).isTrue();
        stored = userManager.findUserByUuid(user.getUuid());
        assertThat(stored.isE2eEnabled()).isFalse();
        assertThat(((User) stored).isPrivateKeyAssigned()).isFalse();
        assertThat(secuPasses.findByUserId(userId)).isEmpty();
        assertThat(Result.getSuccess(hasSecuPassForUserWithEmailService.hasSecuPassForUserWithEmail(user.getEmail()))).isFalse();
        // With nothing left, a second reset and an update both fail with SECU_PASS_X_NOT_FOUND.
        assertThat(reason(resetSecuPassX.reset(userId))).isEqualTo(SecuPassDomainErrorCode.SECU_PASS_X_NOT_FOUND);
        assertThat(reason(updateSecuPassX.update(userId, encryptedPrivateKey(4), EncryptedPrivateKeyV2.from("sk-4").get(),
                SaltV2.from("salt-4").get()))).isEqualTo(SecuPassDomainErrorCode.SECU_PASS_X_NOT_FOUND);
    }

    @Test
    void aKeyPairOfVersion2AloneIsResetOnItsOwn() throws Exception {
        final IUser user = userManager.createUser(tag + ".v2@example.com");
        final SecutransferUserId userId = SecutransferUserId.from(UUID.fromString(user.getUuid()));
        // Before any key is set, the V2 reset reports SECU_PASS_V2_NOT_FOUND.
        assertThat(reason(resetSecuPassV2.reset(userId))).isEqualTo(SecuPassDomainErrorCode.SECU_PASS_V2_NOT_FOUND);

        securityManager.registerKeysOnUser(user, "public-key-" + tag, "sk-v2", "salt-v2");
        // Keys placed directly on the user form only a V2 key pair. The combined reset also needs
        // a SecuPass, so it fails, while the V2 reset succeeds and returns the removed key.
        assertThat(reason(resetSecuPassX.reset(userId))).isEqualTo(SecuPassDomainErrorCode.SECU_PASS_X_NOT_FOUND);
        assertThat(Result.getSuccess(resetSecuPassV2.reset(userId)).getEncryptedPrivateKey().getEncryptedKey()).isEqualTo("sk-v2");

        final IUser stored = userManager.findUserByUuid(user.getUuid());
        assertThat(stored.isE2eEnabled()).isFalse();
        assertThat(((User) stored).isPrivateKeyAssigned()).isFalse();
        // A repeated V2 reset finds nothing left.
        assertThat(reason(resetSecuPassV2.reset(userId))).isEqualTo(SecuPassDomainErrorCode.SECU_PASS_V2_NOT_FOUND);
    }

    @Test
    void theAnalyticsNameTheSecuPassVersionOfTheStoredKey() throws Exception {
        // A stored key with the "{SecuPass_v2}" prefix is reported as V2, and one without it as
        // V1.
        assertThat(secupassVersion("pip2", "{SecuPass_v2}c2s=")).isEqualTo(Identify.SecupassVersion.V2);
        assertThat(secupassVersion("pip1", "c2s=")).isEqualTo(Identify.SecupassVersion.V1);
    }

    /**
     * Creates a fresh user for each call, named by the given name, and sets the keys on it. It
     * returns the version reported by the Amplitude user built from that user.
     */
    private Identify.SecupassVersion secupassVersion(final String name, final String encryptedPrivateKey)
            throws Exception {
        final IUser user = userManager.createUser(tag + "." + name + "@example.com");
        securityManager.registerKeysOnUser(user, "public-key-" + tag, encryptedPrivateKey, "salt-" + name);
        // PipUser.from takes the concrete User, so the reloaded IUser is cast.
        return AmplitudeUser.from(PipUser.from((User) userManager.findUserByUuid(user.getUuid()), configManager)).getSecupassVersion();
    }

    @Test
    void onlyASystemAdministratorDowngradesTheSecuPassOfAUser() {
        final IUser user = userManager.createUser(tag + ".v1@example.com");
        final IUser colleague = userManager.createUser(tag + ".colleague@example.com");
        final SecutransferUserId userId = SecutransferUserId.from(UUID.fromString(user.getUuid()));
        // Stores a version 1 SecuPass directly through the repository's trigger rather than
        // through RegisterSecuPassX.
        assertThat(secuPasses.trigger(SecuPassRegistered.now(secuPass(userId, 5)))).isPresent();
        assertThat(Result.getSuccess(hasSecuPassForUserWithEmailService.hasSecuPassForUserWithEmail(user.getEmail()))).isTrue();

        // resetForUser gives an empty Optional on success and the error otherwise. Any user other
        // than the superuser is refused with USER_IS_NOT_ALLOWED.
        assertThat(resetSecuPassService.resetForUser(colleague, userId.getId())).map(SecuPassError::getReason)
                .contains(SecuPassDomainErrorCode.USER_IS_NOT_ALLOWED);
        final IUser admin = userManager.findUserByUsername(SecurityManager.USERNAME_SUPERUSER);
        // The superuser's reset succeeds, and a second one then reports SECU_PASS_NOT_FOUND.
        assertThat(resetSecuPassService.resetForUser(admin, userId.getId())).isEmpty();
        assertThat(Result.getSuccess(hasSecuPassForUserWithEmailService.hasSecuPassForUserWithEmail(user.getEmail()))).isFalse();
        assertThat(resetSecuPassService.resetForUser(admin, userId.getId())).map(SecuPassError::getReason)
                .contains(SecuPassDomainErrorCode.SECU_PASS_NOT_FOUND);

        // A malformed address is a validation error, while a well-formed address that no user has
        // gives USER_NOT_FOUND.
        assertThat(reason(hasSecuPassForUserWithEmailService.hasSecuPassForUserWithEmail("no address")))
                .isEqualTo(SecuPassValidationErrorCode.EMAIL_ADDRESS_IS_NOT_VALID);
        assertThat(reason(hasSecuPassForUserWithEmailService.hasSecuPassForUserWithEmail(tag + ".nobody@example.com")))
                .isEqualTo(SecuPassDomainErrorCode.USER_NOT_FOUND);
    }

    @Test
    void theClientsInputIsCheckedPartByPart() {
        final SecutransferUserId userId = SecutransferUserId.from(UUID.randomUUID());
        // A complete key input: its first argument, 12 bytes of encryption parameters, and 16
        // bytes as the derivation salt.
        final EncryptedPrivateKeyInput key = new EncryptedPrivateKeyInput(bytes(1, 8),
                new EncryptedPrivateKeyInput.EncryptionInput(new EncryptedPrivateKeyInput.EncryptionParametersInput(bytes(2, 12)),
                        new EncryptedPrivateKeyInput.SymmetricKeyDerivationInput(
                                new EncryptedPrivateKeyInput.KeyDerivationParametersInput(bytes(3, 16)))));
        // The valid input converts; each following case breaks one part of it and expects the code
        // for that part.
        assertThat(Result.hasSucceeded(new SecuPassInput(bytes(4, 20), key, "ECDH-P521").toSecuPass(userId))).isTrue();
        assertThat(reason(new SecuPassInput(List.of(), key, "ECDH-P521").toSecuPass(userId)))
                .isEqualTo(SecuPassValidationErrorCode.PUBLIC_KEY_IS_NOT_VALID);
        assertThat(reason(new SecuPassInput(bytes(4, 20), key, " ").toSecuPass(userId)))
                .isEqualTo(SecuPassValidationErrorCode.KEY_PAIR_GENERATION_ALGORITHM_IS_NOT_VALID);
        // With the encryption part null, the failure is reported for the initialization vector.
        assertThat(reason(new SecuPassInput(bytes(4, 20), new EncryptedPrivateKeyInput(bytes(1, 8), null), "ECDH-P521").toSecuPass(userId)))
                .isEqualTo(SecuPassValidationErrorCode.INITIALIZATION_VECTOR_IS_NOT_VALID);
        // Emptying the salt changes the shared key object, so it comes after every case that needs
        // the key intact.
        key.getEncryption().getSymmetricKeyDerivation().getParameters().setSalt(List.of());
        assertThat(reason(new SecuPassInput(bytes(4, 20), key, "ECDH-P521").toSecuPass(userId)))
                .isEqualTo(SecuPassValidationErrorCode.SALT_IS_NOT_VALID);
        // SecuPassV2Input is checked the same way: a blank salt and an empty public key each fail.
        assertThat(reason(new SecuPassV2Input("public", "private", " ").toSecuPassV2(userId)))
                .isEqualTo(SecuPassValidationErrorCode.SALT_IS_NOT_VALID);
        assertThat(reason(new SecuPassV2Input("", "private", "salt").toSecuPassV2(userId)))
                .isEqualTo(SecuPassValidationErrorCode.PUBLIC_KEY_IS_NOT_VALID);
    }

    @Test
    void theSecuPassFormIsShownAgainWithItsErrors() {
        finishSetupWizard();
        final Session session = loggedIn(createLoginUser("secupassform", "GROUP_GUEST"));
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // Only the salt is sent; the public key and the encrypted private key are left out.
        form.add("salt", "salt");

        final ResponseEntity<String> response = session.exchange(HttpMethod.POST, "/webui/setSecuPass.html", form,
                String.class, headers);

        // The answer is 200 with the form again and the error text. It has data-field markers for
        // the two fields not sent and none for the salt.
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).contains("id=\"setSecuPassForm\"", "data-field=\"pemFormattedPublicKey\"",
                "data-field=\"encryptedPrivateKey\"", "The SecuPass could not be created. Please try again.")
                .doesNotContain("data-field=\"salt\"");
    }

    private SecuPass secuPass(final SecutransferUserId userId, final int seed) {
        // Vavr's get throws on a refused input, so bad helper data fails here rather than in a
        // later assertion.
        return SecuPass.from(userId, bytes(seed, 20), encryptedPrivateKey(seed), "ECDH-P521").get();
    }

    private SecuPassV2 secuPassV2(final SecutransferUserId userId, final String privateKey, final String salt) {
        // Every call uses the same public key, "public-key-" plus tag; only the private key and
        // the salt vary.
        return new SecuPassV2Input("public-key-" + tag, privateKey, salt).toSecuPassV2(userId).get();
    }

    private static EncryptedPrivateKey encryptedPrivateKey(final int seed) {
        // Offsets of 10, 20 and 30 keep the three parts of one key different: seed 3 draws
        // bytes(13, 32), bytes(23, 12) and bytes(33, 16).
        return EncryptedPrivateKey.from(bytes(seed + 10, 32), bytes(seed + 20, 12), bytes(seed + 30, 16)).get();
    }

    /**
     * Fills the list with (byte) (seed * 31 + i), which wraps past 127. Seed 1 gives 31, 32, 33
     * and so on; seed 13 starts at 403, which wraps to -109. List.of returns an unmodifiable list.
     */
    private static List<Byte> bytes(final int seed, final int length) {
        final Byte[] bytes = new Byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (seed * 31 + i);
        }
        return List.of(bytes);
    }

    private static SecuPassErrorCode reason(final Either<? extends SecuPassError, ?> result) {
        // Checked first so that a success shows up as a failed assertion with this message. On a
        // successful Either, getLeft would throw NoSuchElementException instead.
        assertThat(Result.hasFailed(result)).as("result has failed").isTrue();
        return result.getLeft().getReason();
    }
}
