/*
 * Resolves role and group data by reading static fields of IRole and IUserGroup through
 * reflection, with field names built from a prefix plus a role or group name. Role objects get
 * their licensed flags from membership in IRole.LICENSED_ROLES and IRole.SECUROOMS_LICENSED_ROLES,
 * both on creation and on update. Group lookups and the anonymous role collection are cached in
 * static state after the first call.
 */
package com.dravanix.server.util;

import com.dravanix.model.IRole;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.model.Role;
import com.dravanix.util.ReflectionUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Get roles assigned to a group.
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class RoleUtil {

    /**
     * Created lazily by getAnonymousCollection and reused for every later call.
     */
    private static Collection<Role> anonymousCollection;

    /**
     * Group name to role array cache, filled on the first lookup of each group. A null result is
     * stored too, but because get then returns null, the reflection lookup runs again next time.
     */
    private static final Map<String, String[]> GROUP_TO_ROLES_MAPPING =
        Collections.synchronizedMap(new HashMap<>());
    private static final List<String> LICENSED_ROLES =
        Arrays.asList(IRole.LICENSED_ROLES);
    private static final List<String> SECUROOMS_LICENSED_ROLES =
        Arrays.asList(IRole.SECUROOMS_LICENSED_ROLES);

    public static Collection<Role> getAnonymousCollection() {
        if (anonymousCollection != null) {
            return anonymousCollection;
        }
        Set<Role> set = new HashSet<>();
        set.add(createRoleWithName("ROLE_ANONYMOUS"));

        anonymousCollection = Collections.synchronizedCollection(set);
        return anonymousCollection;
    }

    /**
     * Finds all roles dependent on the group name.
     *
     * @param groupName The name of the group, e.g. CONFIG
     * @return The roles
     */
    public static String[] findRoleNamesByGroupName(String groupName) {
        // Cached arrays are handed out as the same instance on every call.
        String[] roles = GROUP_TO_ROLES_MAPPING.get(groupName);
        if (roles != null) {
            return roles;
        }

        // For the group "CONFIG" this reads the static field IUserGroup.ROLES_CONFIG.
        String[] staticFieldValue =
            (String[]) ReflectionUtil.getStaticFieldValue(IUserGroup.class, "ROLES_" + groupName);
        GROUP_TO_ROLES_MAPPING.put(groupName, staticFieldValue);
        return staticFieldValue;
    }

    public static Role createRoleWithName(String name) {
        // Both flags come from list membership; for example, "ROLE_ANONYMOUS" is licensed only if
        // it appears in IRole.LICENSED_ROLES.
        Role role =
            new Role(name, LICENSED_ROLES.contains(name), SECUROOMS_LICENSED_ROLES.contains(name));
        log.debug("Created role '{}'", role);
        return role;
    }

    public static List<String> getRoleDependencies(String name) {
        // Removes every "ROLE_" occurrence, so "ROLE_ADMIN" becomes "ADMIN" and the field read is
        // IRole.DEPENDENCIES_ADMIN.
        name = name.replace("ROLE_", "");
        String[] roles = null;

        try {
            roles = (String[]) ReflectionUtil.getStaticFieldValue(IRole.class, "DEPENDENCIES_" + name);
        } catch (RuntimeException e) {
            // Any RuntimeException from the lookup is logged at debug level and leads to an empty
            // result.
            log.debug("There is no role  dependency for '{}'", "DEPENDENCIES_" + name);
        }

        List<String> result;

        if (roles != null) {
            // List.of copies the array into an unmodifiable list.
            result = List.of(roles);
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    public static List<String> getRoleDependents(String name) {
        // Same stripping as getRoleDependencies, but it reads the DEPENDENTS_ field instead.
        name = name.replace("ROLE_", "");

        String[] roles = null;

        try {
            roles = (String[]) ReflectionUtil.getStaticFieldValue(IRole.class, "DEPENDENTS_" + name);
        } catch (RuntimeException e) {
            log.debug("There is no role dependent for '{}'", "DEPENDENTS_" + name);
        }

        List<String> result;

        if (roles != null) {
            result = List.of(roles);
        } else {
            result = Collections.emptyList();
        }

        return result;
    }

    /**
     * Returns all available roles, collected via the {@link IRole} interface
     *
     * @return {@link List} of roles
     */
    public static List<String> getAllRoles() {
        // Skips PREFIX, then keeps only values that are Strings starting with "ROLE_". Array
        // fields such as LICENSED_ROLES, and non-role constants, drop out at these filters.
        return ReflectionUtil.findAllStaticFields(IRole.class)
            .stream()
            .filter(field -> !field.getName().equals("PREFIX"))
            .map(field -> ReflectionUtil.getStaticFieldValue(IRole.class, field.getName()))
            .filter(String.class::isInstance)
            .map(String.class::cast)
            .filter(f -> f.startsWith("ROLE_"))
            .toList();
    }

    /**
     * Returns all roles that the given module is a dependency of.
     *
     * @param name Name of the module
     * @return The roles depending on the module
     */
    public static List<String> getRoleDependentsForModule(String name) {
        List<String> result = new LinkedList<>();
        for (String role : getAllRoles()) {
            // The name is compared exactly against the DEPENDENCIES_ entries, so it must be
            // written the way those arrays spell it. A role is added once per matching entry.
            List<String> dependencies = getRoleDependencies(role);
            for (String dep : dependencies) {
                if (dep.equals(name)) {
                    result.add(role);
                }
            }
        }
        return result;
    }

    /**
     * Important. This method updates the role, but does not save it.
     *
     * @param role The role to update concerning possible new licences
     * @return Returns the same role
     */
    public static Role updateRole(final Role role) {
        // Writes the private fields by name through reflection, so renaming "licensed" or
        // "secuRoomLicensed" in Role breaks this.
        ReflectionUtil.setFieldValue(role, "licensed", LICENSED_ROLES.contains(role.getName()));
        ReflectionUtil.setFieldValue(role, "secuRoomLicensed", SECUROOMS_LICENSED_ROLES.contains(role.getName()));
        return role;
    }
}
