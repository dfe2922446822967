/*
 * Exercises the password rules of the security manager, how a saved password is stored and
 * matched, and what an administrator's temporary password does to a user. The first method goes
 * from validation through storage to matching, including a hash written directly in the older
 * salted SHA-512 form. The second follows one user through an administrator save, a repeated save
 * and the forced-change date. Recorded application events let it count registration events for its
 * own user.
 */
package com.dravanix.users;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.GeneratePassword;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.user.domain.user.model.SecuTransferUserRegisteredDueToSavedByAdmin;
import com.dravanix.util.HashUtil;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;

/**
 * Passwords must follow the password policy; they are kept as BCrypt hashes, and old salted SHA-512 hashes still
 * match. An administrator's temporary password registers the user, and a forced password change is due at once.
 */
@RecordApplicationEvents
class PasswordPolicyTest extends AbstractApplicationTest {

    @Autowired
    private ISecurityManager securityManager;

    @Autowired
    private IUserManager userManager;

    @Autowired
    private IConfigManager configManager;

    @Autowired
    private GeneratePassword generatePassword;

    @Autowired
    private ApplicationEvents events;

    /**
     * Random lowercase suffix that keeps each method's email addresses apart, since JUnit creates
     * a new instance per test method by default.
     */
    private final String tag = RandomStringUtils.randomAlphabetic(10).toLowerCase();

    @Test
    void passwordsFollowThePolicyAndAreStoredAsBCryptHashes() {
        assertThat(securityManager.isPasswordValid("Secret1!xy")).isTrue();
        // Each rejected candidate differs from the accepted one in a single way: it has no upper
        // case, no lower case, no digit or no special character, or it has only five characters,
        // is a single blank, or is null.
        for (String weak : new String[] {"secret1!xy", "SECRET1!XY", "Secret!xyz", "Secret1xyz", "Se1!x", " ", null}) {
            assertThat(securityManager.isPasswordValid(weak)).as(weak).isFalse();
        }
        for (int i = 0; i < 20; i++) {
            // Twenty passwords generated at length 12 must each pass the same check that rejects
            // the weak ones above.
            final String generated = generatePassword.generatePasswordAccordingToDefaultPasswordPolicy(12);
            assertThat(securityManager.isPasswordValid(generated)).as(generated).isTrue();
        }

        final IUser user = userManager.createUser(tag + ".pw@example.com");
        securityManager.saveUserWithNewPassword(user, "Secret1!xy");
        final String hash = userManager.findUserByUuid(user.getUuid()).getPasswordHash();
        assertThat(HashUtil.isBCryptHash(hash)).isTrue();
        // The stored value carries the BCrypt $2a$ prefix with cost 12 and never contains the
        // plain password.
        assertThat(hash).startsWith("$2a$12$").doesNotContain("Secret1!xy");
        assertThat(securityManager.checkValueMatchesCurrentPasswordOfUser("Secret1!xy", user.getUuid())).isTrue();
        // Changing only the last character is enough to make the match fail.
        assertThat(securityManager.checkValueMatchesCurrentPasswordOfUser("Secret1!xz", user.getUuid())).isFalse();

        // A password the policy rejects throws before anything is written, so the next line still
        // finds the earlier hash.
        assertThatThrownBy(() -> securityManager.saveUserWithNewPassword(userManager.findUserByUuid(user.getUuid()), "weak"))
                .isInstanceOf(IllegalArgumentException.class);
        assertThat(userManager.findUserByUuid(user.getUuid()).getPasswordHash()).isEqualTo(hash);

        // a hash of the former scheme
        final IUser legacy = userManager.findUserByUuid(user.getUuid());
        // Writes a hash in the former scheme straight onto the user, built with the configured
        // salt and SHA-512. It bypasses saveUserWithNewPassword, so no BCrypt hash replaces it.
        legacy.setPasswordHash(HashUtil.hashPassword("Legacy1!pw", configManager.findValueString("dravanix.hash.salt"), "SHA-512", 1024));
        userManager.saveUser(legacy);
        // The match must still recognise this form and tell the right password from a near miss.
        assertThat(securityManager.checkValueMatchesCurrentPasswordOfUser("Legacy1!pw", user.getUuid())).isTrue();
        assertThat(securityManager.checkValueMatchesCurrentPasswordOfUser("Legacy1!px", user.getUuid())).isFalse();
    }

    @Test
    void aTemporaryPasswordFromTheAdministratorRegistersTheUserAndCanForceAChange() {
        final IUser user = userManager.createUser(tag + ".admin-pw@example.com");
        // A freshly created user is below state 40; the administrator save lifts it to exactly 40.
        assertThat(user.getState()).isLessThan(40);
        securityManager.saveUserInitiatedByAdminWithNewPassword(userManager.findUserByUuid(user.getUuid()), "Temp1!pass", true);

        final IUser registered = userManager.findUserByUuid(user.getUuid());
        assertThat(registered.getState()).isEqualTo(40);
        assertThat(registered.isAutomaticallyGenerated()).isFalse();
        assertThat(securityManager.checkValueMatchesCurrentPasswordOfUser("Temp1!pass", user.getUuid())).isTrue();
        // ApplicationEvents records every event of the method, so the stream is filtered to this
        // user's id before counting.
        assertThat(events.stream(SecuTransferUserRegisteredDueToSavedByAdmin.class)
                .filter(event -> event.getSecutransferUserId().toString().equals(user.getUuid()))).hasSize(1);

        // saved again: already registered, no second registration
        securityManager.saveUserInitiatedByAdminWithNewPassword(userManager.findUserByUuid(user.getUuid()), "Temp2!pass", true);
        // The count stays at one after the second save with another password.
        assertThat(events.stream(SecuTransferUserRegisteredDueToSavedByAdmin.class)
                .filter(event -> event.getSecutransferUserId().toString().equals(user.getUuid()))).hasSize(1);

        assertThat(securityManager.isForcedToSetNewPassword(registered)).isFalse();
        // A force date of now makes a change due at once, 0 clears it, and a negative date is
        // refused with IllegalArgumentException.
        securityManager.setForceNewPasswordDateOnUserAndSave(registered, System.currentTimeMillis());
        assertThat(securityManager.isForcedToSetNewPassword(userManager.findUserByUuid(user.getUuid()))).isTrue();
        securityManager.setForceNewPasswordDateOnUserAndSave(registered, 0);
        assertThat(securityManager.isForcedToSetNewPassword(userManager.findUserByUuid(user.getUuid()))).isFalse();
        assertThatThrownBy(() -> securityManager.setForceNewPasswordDateOnUserAndSave(registered, -1))
                .isInstanceOf(IllegalArgumentException.class);
    }
}
