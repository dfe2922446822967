/*
 * Calls the user manager, security manager, process manager and the SecutransferUsers domain
 * service directly. It then checks both the stored users and the application events recorded
 * during each test. Every address carries a random ten-letter lowercase tag made with the test
 * instance, so users from different tests do not collide. The superuser, found by its fixed name,
 * is shared by all tests, and each test that touches it asserts that it stays enabled and present.
 */
package com.dravanix.users;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.security.SecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.user.UserManager;
import com.dravanix.server.model.User;
import com.dravanix.user.domain.user.application.IDeletedUsersService;
import com.dravanix.user.domain.user.model.DeletedUser;
import com.dravanix.user.domain.user.model.SecuTransferUserSignedUp;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserDeleted;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUserState;
import com.dravanix.user.domain.user.model.SecutransferUsers;
import com.dravanix.user.domain.user.model.SignUpSource;

import com.dravanix.util.SecurityUtil;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.event.ApplicationEvents;
import org.springframework.test.context.event.RecordApplicationEvents;

/**
 * Creating, activating, disabling and deleting users through the user manager, as the administration and the
 * sign-up do, and the user events that go with it.
 */
@RecordApplicationEvents
class UserManagementTest extends AbstractApplicationTest {

    @Autowired
    private IUserManager userManager;

    @Autowired
    private ISecurityManager securityManager;

    @Autowired
    private SecutransferUsers secutransferUsers;

    @Autowired
    private IDeletedUsersService deletedUsersService;

    @Autowired
    private IProcessManager processManager;

    @Autowired
    private ApplicationEvents events;


    /**
     * Lower case, so the expected submit-box names built from it below can be compared as plain
     * strings.
     */
    private final String tag = RandomStringUtils.randomAlphabetic(10).toLowerCase();

    @Test
    void createdUsersGetUniqueNamesTheGuestGroupAndAnOwnSubmitBox() {
        final IUser user = userManager.createUser(tag + ".a@example.com");
        assertThat(user.getUsername()).isEqualTo(tag + ".a@example.com");
        assertThat(SecurityUtil.isUserInGroup(user, "GROUP_GUEST")).isTrue();
        assertThat(user.getDefaultSubmitBox().getName()).isEqualTo(tag + "aexamplecom");
        assertThat(user.getDefaultSubmitBox().getRecipientUuid()).isEqualTo(user.getUuid());

        // an address whose submit box name is taken gets the next free one
        assertThat(userManager.createUser(tag + "a@example.com").getDefaultSubmitBox().getName())
                .isEqualTo(tag + "aexamplecom_1");
        assertThat(userManager.createUser(tag + "-a@example.com").getDefaultSubmitBox().getName())
                .isEqualTo(tag + "aexamplecom_2");

        // The same email a second time is refused; the spellings above were accepted because only
        // their box names clashed.
        assertThatThrownBy(() -> userManager.createUser(tag + ".a@example.com"))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("already exists");
        assertThatThrownBy(() -> userManager.createUser(tag + "@"))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("not valid");

        // somebody already uses the address as user name: the new user gets another, unique user name
        securityManager.saveUserInitiatedByAdminWithNewPassword(new User(tag + ".b@example.com", tag + ".other@example.com"),
                "Temp1!pass", true);
        // The username this address would get is already taken by the user saved above, so
        // createUser must choose another one.
        final IUser second = userManager.createUser(tag + ".b@example.com");
        assertThat(second.getUsername()).isNotEqualTo(tag + ".b@example.com");
        // Looking the user up by the generated name and reading the address back shows that the
        // name belongs to the new user.
        assertThat(userManager.findUserByUsername(second.getUsername()).getEmail()).isEqualTo(tag + ".b@example.com");
    }

    @Test
    void anActivationKeyActivatesTheAccountOnceAndSignsTheUserUp() {
        final IUser user = userManager.createUser(tag + ".activate@example.com");
        // Before any key is set, activation returns false rather than throwing.
        assertThat(userManager.activateUser(user.getUuid(), "no key yet")).isFalse();

        userManager.setActivationKeyInUser(user);
        // The key is read back from the stored user's properties inside a transaction.
        final String key = inTransaction(() -> userManager.findUserByUuid(user.getUuid()).getProperty(UserManager.ACTIVATION_KEY_PROPERTY));
        assertThat(key).isNotBlank();
        // A key with one extra character fails, so the key must match exactly; a matching prefix
        // is not enough.
        assertThat(userManager.activateUser(user.getUuid(), key + "x")).isFalse();
        assertThat(userManager.activateUser(user.getUuid(), key)).isTrue();

        final IUser activated = userManager.findUserByUuid(user.getUuid());
        assertThat(activated.isEnabled()).isTrue();
        // The state is compared as the raw number 40, so renumbering states breaks this check.
        assertThat(activated.getState()).isEqualTo(40);
        // The key property is removed on success, which is why the repeated activation just below
        // returns false.
        assertThat(inTransaction(() -> userManager.findUserByUuid(user.getUuid()).getProperty(UserManager.ACTIVATION_KEY_PROPERTY))).isNull();
        assertThat(userManager.activateUser(user.getUuid(), key)).isFalse();
        // Over the whole test, exactly one sign-up event for this user is recorded, with
        // SELF_REGISTRATION as its source; so neither the failed attempts nor the second
        // activation publish another.
        assertThat(events.stream(SecuTransferUserSignedUp.class)
                .filter(event -> event.getSecutransferUserId().toString().equals(user.getUuid())))
                .singleElement().extracting(SecuTransferUserSignedUp::getSignUpSource).isEqualTo(SignUpSource.SELF_REGISTRATION);
    }

    @Test
    void disabledAccountsStayDisabledButTheSuperUserCannotBeDisabled() {
        final IUser user = userManager.createUser(tag + ".disable@example.com");
        // the brute force protection locks accounts by the name given at login
        assertThat(userManager.disableAccount(user.getEmail())).isTrue();
        assertThat(userManager.findUserByUuid(user.getUuid()).isEnabled()).isFalse();

        // The superuser is refused with false, and the next line confirms the account is still
        // enabled.
        assertThat(userManager.disableAccount(SecurityManager.USERNAME_SUPERUSER)).isFalse();
        assertThat(userManager.findUserByUsername(SecurityManager.USERNAME_SUPERUSER).isEnabled()).isTrue();
    }

    @Test
    void deletedUsersAreKeptInTheHistoryWithTheirLastAddress() {
        final IUser user = userManager.createUser(tag + ".delete@example.com");
        final SecutransferUserId userId = SecutransferUserId.from(UUID.fromString(user.getUuid()));
        // an open password reset link of the user
        processManager.createPasswordResetTicket(user);

        // Deletion succeeds although a password reset ticket is open; the false flag is passed as
        // given.
        userManager.deleteUser(user.getUuid(), false);

        assertThat(userManager.findUserByUuid(user.getUuid())).isNull();
        // An id that never belonged to a user is asked for as well; the result holds only the
        // deleted user, so unknown ids are left out rather than giving empty entries.
        assertThat(deletedUsersService.getDeletedUsersDetails(List.of(userId, SecutransferUserId.from(UUID.randomUUID()))))
                .containsExactly(new DeletedUser(userId, tag + ".delete@example.com"));
        // The deletion event carries the address the user had when deleted.
        assertThat(events.stream(SecutransferUserDeleted.class).filter(event -> event.secutransferUserId().equals(userId)))
                .singleElement().extracting(event -> event.getSecutransferUserEmail().getEmail())
                .isEqualTo(tag + ".delete@example.com");
        final IUser superUser = userManager.findUserByUsername(SecurityManager.USERNAME_SUPERUSER);
        // Deleting the superuser throws, unlike disableAccount, which reports the refusal with
        // false.
        assertThatThrownBy(() -> userManager.deleteUser(superUser, false)).isInstanceOf(IllegalArgumentException.class);
        assertThat(userManager.findUserByUuid(superUser.getUuid())).isNotNull();
    }

    @Test
    void userEventsAreAppliedToStoredUsersOnlyAndThenPublished() {
        final IUser user = userManager.createUser(tag + ".event@example.com");
        final SecutransferUserId userId = SecutransferUserId.from(UUID.fromString(user.getUuid()));
        // The address came from createUser, so it has already passed validation and is taken
        // without a check.
        final SecutransferUserEmail email = SecutransferUserEmail.from(user.getEmail()).get();

        // trigger applies the event to the stored user and returns the result; the state stays
        // UNREGISTERED, so this event does not activate the account.
        final SecutransferUser signedUp = secutransferUsers.trigger(SecuTransferUserSignedUp.now(userId, email, SignUpSource.SELF_REGISTRATION));
        assertThat(signedUp.getId()).isEqualTo(userId);
        assertThat(signedUp.getEmail()).isEqualTo(email);
        assertThat(signedUp.getState()).isEqualTo(SecutransferUserState.UNREGISTERED);
        // One recorded event for one trigger.
        assertThat(events.stream(SecuTransferUserSignedUp.class).filter(event -> event.secutransferUserId().equals(userId))).hasSize(1);

        final SecutransferUserId unknownId = SecutransferUserId.from(UUID.randomUUID());
        // For an id with no stored user, trigger throws and, as the next check shows, publishes
        // nothing; so the event is applied before it is published.
        assertThatThrownBy(() -> secutransferUsers.trigger(SecuTransferUserSignedUp.now(unknownId, email, SignUpSource.SELF_REGISTRATION)))
                .isInstanceOf(IllegalStateException.class);
        assertThat(events.stream(SecuTransferUserSignedUp.class).filter(event -> event.secutransferUserId().equals(unknownId))).isEmpty();
        // The user can be found by its address, and it is the one created above.
        assertThat(secutransferUsers.findBy(email)).map(SecutransferUser::getId).contains(userId);
    }
}
