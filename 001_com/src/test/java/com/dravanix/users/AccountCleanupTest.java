/*
 * Sets up five groups with different clean-up settings, each with one fresh member, waits briefly,
 * runs the clean-up job once on the calling thread and checks what became of each member. group
 * saves a group with the UI user role and stores the settings as config values on it. member
 * creates a user, drops all of its other groups, joins it to the given group and saves it. The
 * random tag keeps group names and addresses apart between runs.
 */
package com.dravanix.users;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.type.AccountCleanupAction;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.cron.GroupBasedAccountCleanupCronBean;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.UserGroup;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The account clean-up job acts on the members of the groups that have it switched on, after the group's period
 * and, where the group asks for it, not before a reminder.
 */
class AccountCleanupTest extends AbstractApplicationTest {

    /**
     * One day in milliseconds: long enough that a fresh member is not yet due, and also used as
     * the reminder lead time.
     */
    private static final long ONE_DAY = 86_400_000L;

    @Autowired
    private GroupBasedAccountCleanupCronBean accountCleanupCronBean;

    @Autowired
    private IConfigManager configManager;

    @Autowired
    private ISecurityManager securityManager;

    @Autowired
    private IUserGroupManager userGroupManager;

    @Autowired
    private IUserManager userManager;

    private final String tag = RandomStringUtils.randomAlphabetic(10).toLowerCase();

    @Test
    void inactiveMembersAreDisabledOrDeletedAsTheirGroupSays() throws InterruptedException {
        // With a period of 1 and the 20 ms sleep below, this member is past its period by the time
        // the job runs.
        final IUser toDisable = member(group("disable", Map.of("dravanix.account.cleanup.group.enabled", true,
                "dravanix.account.cleanup.type", AccountCleanupAction.DISABLE,
                "dravanix.account.cleanup.action.after", 1L)), "disable");
        final IUser toDelete = member(group("delete", Map.of("dravanix.account.cleanup.group.enabled", true,
                "dravanix.account.cleanup.type", AccountCleanupAction.DELETE,
                "dravanix.account.cleanup.action.after", 1L)), "delete");
        // Same as the delete group, but with reminders on and a day of lead time, so the member
        // must be reminded before any action.
        final IUser toRemind = member(group("remind", Map.of("dravanix.account.cleanup.group.enabled", true,
                "dravanix.account.cleanup.type", AccountCleanupAction.DELETE,
                "dravanix.account.cleanup.action.after", 1L,
                "dravanix.account.cleanup.reminder.enabled", true,
                "dravanix.account.cleanup.remind.before.action", ONE_DAY)), "remind");
        // No action type is set, and a period of a day cannot pass during the test, so the member
        // stays enabled whatever the default type is.
        final IUser stillActive = member(group("active", Map.of("dravanix.account.cleanup.group.enabled", true,
                "dravanix.account.cleanup.action.after", ONE_DAY)), "active");
        // The group switch is not set, so the short period alone must not trigger anything.
        final IUser withoutCleanup = member(group("off", Map.of("dravanix.account.cleanup.action.after", 1L)), "off");
        // With the global switch off, the job would do nothing; the three "still enabled" checks
        // would then pass for the wrong reason.
        assertThat(securityManager.isAccountCleanupEnabled()).isTrue();
        // Lets the 1 ms periods elapse after the members were created.
        Thread.sleep(20);

        accountCleanupCronBean.doExecute();

        assertThat(userManager.findUserByUuid(toDisable.getUuid()).isEnabled()).isFalse();
        // A deleted member is no longer found, so the lookup gives null.
        assertThat(userManager.findUserByUuid(toDelete.getUuid())).isNull();
        // no action before the member has been reminded (the reminder mail needs the base URL that the setup wizard sets)
        assertThat(userManager.findUserByUuid(toRemind.getUuid()).isEnabled()).isTrue();
        assertThat(userManager.findUserByUuid(stillActive.getUuid()).isEnabled()).isTrue();
        assertThat(userManager.findUserByUuid(withoutCleanup.getUuid()).isEnabled()).isTrue();
    }

    private IUserGroup group(final String name, final Map<String, Serializable> cleanupSettings) {
        // The one role is copied into a HashSet, so saveUserGroup receives a mutable set instead
        // of the immutable one from Set.of.
        final Set roles = new HashSet<>(Set.of(securityManager.findRoleByName("ROLE_UI_USER")));
        final IUserGroup group = securityManager.saveUserGroup(new UserGroup(tag + "-" + name), roles);
        configManager.saveValues(cleanupSettings, userGroupManager.findUserGroupByUuid(group.getUuid()));
        return userGroupManager.findUserGroupByUuid(group.getUuid());
    }

    private IUser member(final IUserGroup group, final String name) {
        final IUser user = userManager.createUser(tag + "." + name + "@example.com");
        // Drops any groups that createUser gave the user, so only the tested group's settings
        // apply to it.
        user.removeAllGroups();
        userManager.addUserToUserGroup(group, user);
        return userManager.saveUser(user);
    }
}
