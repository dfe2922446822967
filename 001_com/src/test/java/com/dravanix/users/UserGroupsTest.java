/*
 * Works the group administration through the security manager and checks the results by reloading
 * groups and users. The first method follows ranks as groups are created, reordered and deleted.
 * It also checks that a member loses a deleted group and that GROUP_GUEST cannot be deleted. The
 * second checks which roles a saved group ends up with, how its group type follows them, and that
 * members gain and lose a group's roles with it.
 */
package com.dravanix.users;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.UserGroup;

import com.dravanix.util.SecurityUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.RandomStringUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * User groups as the group administration keeps them: their ranks, their roles and what their members get.
 */
class UserGroupsTest extends AbstractApplicationTest {

    @Autowired
    private ISecurityManager securityManager;

    @Autowired
    private IUserGroupManager userGroupManager;

    @Autowired
    private IUserManager userManager;

    private final String tag = RandomStringUtils.randomAlphabetic(10).toLowerCase();

    @Test
    void newGroupsAreRankedLastAndRanksStayContiguousWhenMovedAndDeleted() {
        final IUserGroup a = securityManager.saveUserGroup(new UserGroup(tag + "-a"), roles("ROLE_UI_USER", "ROLE_RECEIVER"));
        final IUserGroup b = securityManager.saveUserGroup(new UserGroup(tag + "-b"), roles("ROLE_UI_USER"));
        // Ranks are compared relative to a because other groups already exist: if a is at 7, b is
        // at 8.
        final int rankOfA = a.getRank();
        assertThat(rankOfA).isPositive();
        assertThat(b.getRank()).isEqualTo(rankOfA + 1);

        // b is dragged in front of a
        securityManager.updateUserGroupRanks(a.getUuid(), b.getUuid());
        // With rankOfA at 7, b takes 7 and a takes 8, so the next new group c gets 9.
        assertThat(group(b).getRank()).isEqualTo(rankOfA);
        assertThat(group(a).getRank()).isEqualTo(rankOfA + 1);

        final IUser member = userManager.createUser(tag + ".member@example.com");
        userManager.addUserToUserGroup(group(a), member);
        userManager.saveUser(member);
        assertThat(SecurityUtil.isUserInGroup(userManager.findUserByUuid(member.getUuid()), tag + "-a")).isTrue();
        final IUserGroup c = securityManager.saveUserGroup(new UserGroup(tag + "-c"), roles("ROLE_UI_USER"));
        assertThat(c.getRank()).isEqualTo(rankOfA + 2);

        // Deleting a closes the gap: b keeps 7 and c moves from 9 to 8, and a's former member is
        // no longer in any group of that name.
        securityManager.deleteUserGroup(a.getUuid());

        assertThat(userGroupManager.findUserGroupByName(tag + "-a")).isNull();
        assertThat(SecurityUtil.isUserInGroup(userManager.findUserByUuid(member.getUuid()), tag + "-a")).isFalse();
        assertThat(group(b).getRank()).isEqualTo(rankOfA);
        assertThat(group(c).getRank()).isEqualTo(rankOfA + 1);
        // Both remaining groups come before GROUP_ANONYMOUS in rank order.
        assertThat(userGroupManager.findAllGroupsOrderedByRank()).extracting(IUserGroup::getName)
                .containsSubsequence(tag + "-b", tag + "-c", "GROUP_ANONYMOUS");

        final IUserGroup guests = userGroupManager.findUserGroupByName("GROUP_GUEST");
        // Deleting GROUP_GUEST is refused with IllegalArgumentException, and the group remains
        // afterwards.
        assertThatThrownBy(() -> securityManager.deleteUserGroup(guests.getUuid())).isInstanceOf(IllegalArgumentException.class);
        assertThat(userGroupManager.findUserGroupByName("GROUP_GUEST")).isNotNull();
    }

    @Test
    void membersHoldTheRolesOfTheirGroupsAndTheMinimumRoleCannotBeTakenAway() {
        final IUserGroup group = securityManager.saveUserGroup(new UserGroup(tag + "-roles"), roles("ROLE_UI_USER", "ROLE_SENDER_EXTERNAL"));
        // ROLE_ANONYMOUS was not asked for, yet it is on the saved group.
        assertThat(roleNames(group(group))).contains("ROLE_UI_USER", "ROLE_SENDER_EXTERNAL", "ROLE_ANONYMOUS");
        // a licensed role makes the members licensed accounts
        assertThat(group(group).getUserGroupType()).isEqualTo(10);

        final IUser member = userManager.createUser(tag + ".roles@example.com");
        userManager.addUserToUserGroup(group(group), member);
        userManager.saveUser(member);
        assertThat(userManager.findUserByUuid(member.getUuid()).isMemberOfRole("ROLE_SENDER_EXTERNAL")).isTrue();

        // Saving with only ROLE_UI_USER drops ROLE_SENDER_EXTERNAL while ROLE_ANONYMOUS stays. The
        // group type goes from 10 to 30, and the member loses the dropped role.
        securityManager.saveUserGroup(group(group), roles("ROLE_UI_USER"));

        assertThat(roleNames(group(group))).contains("ROLE_UI_USER", "ROLE_ANONYMOUS").doesNotContain("ROLE_SENDER_EXTERNAL");
        assertThat(group(group).getUserGroupType()).isEqualTo(30);
        assertThat(userManager.findUserByUuid(member.getUuid()).isMemberOfRole("ROLE_SENDER_EXTERNAL")).isFalse();
        assertThat(securityManager.isGroupE2eCompatible(group(group))).isFalse();
    }

    private IUserGroup group(final IUserGroup group) {
        // Reloads by UUID so assertions see the stored rank and roles rather than the instance
        // passed in.
        return userGroupManager.findUserGroupByUuid(group.getUuid());
    }

    private Set<IRole> roles(final String... names) {
        // Looks up each role by name into a HashSet, so a repeated name yields one entry.
        return Arrays.stream(names).map(securityManager::findRoleByName).collect(Collectors.toCollection(HashSet::new));
    }

    private static Set<String> roleNames(final IUserGroup group) {
        return group.getRoles().stream().map(IRole::getName).collect(Collectors.toSet());
    }
}
