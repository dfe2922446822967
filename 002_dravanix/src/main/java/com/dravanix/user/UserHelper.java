package com.dravanix.user;

import com.dravanix.model.IRole;
import com.dravanix.model.IUserGroup;

import java.util.Collection;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Membership checks shared by the user and group entities and their DTOs.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class UserHelper {

    /**
     * Whether one of the roles has the name; null roles are skipped.
     */
    public static boolean isMemberOfRole(final String roleName, final Collection<? extends IRole> roles) {
        return roles != null && roles.stream()
                .filter(Objects::nonNull)
                .anyMatch(role -> Objects.equals(roleName, role.getName()));
    }

    /**
     * Whether one of the groups has the name; null groups are skipped.
     */
    public static boolean isMemberOfGroup(final String groupName, final Collection<? extends IUserGroup> groups) {
        return groups != null && groups.stream()
                .filter(Objects::nonNull)
                .anyMatch(group -> Objects.equals(groupName, group.getName()));
    }
}
