package com.dravanix.util;

import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.user.UserHelper;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Answers security questions about users: their system groups, roles, licence needs and the
 * allowed security levels.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SecurityUtil {

    private static final String GROUP_ROOT = "GROUP_ROOT";
    private static final String GROUP_GUEST = "GROUP_GUEST";
    private static final String GROUP_ANONYMOUS = "GROUP_ANONYMOUS";
    private static final String USERNAME_ANONYMOUS = "anonymoususer";

    private static final String ROLE_ROOT = "ROLE_ROOT";
    private static final String ROLE_ADMIN = "ROLE_ADMIN";
    private static final String ROLE_USER_ADMIN = "ROLE_USER_ADMIN";
    private static final String ROLE_SUBMITBOX_OWNER = "ROLE_SUBMITBOX_OWNER";

    /**
     * The privileged roles, highest first. Users holding one of them may only be accessed by users
     * who hold it too.
     */
    private static final List<String> PRIVILEGED_ROLES = List.of(ROLE_ROOT, ROLE_ADMIN, ROLE_USER_ADMIN);

    /**
     * The security levels 1 to 4 of a delivery.
     */
    private static final List<Integer> SECURITY_LEVELS = List.of(0, 10, 20, 30);

    /**
     * Account type of a user in a group with a licensed role (group type 10).
     */
    private static final int LICENSED_ACCOUNT_TYPE = 2;

    private static final int RANDOM_KEY_BYTES = 32;

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public static boolean isUserInRole(final IUser user, final String roleName) {
        return user != null && user.isMemberOfRole(roleName);
    }

    public static boolean isUserInGroup(final IUser user, final String groupName) {
        return user != null && UserHelper.isMemberOfGroup(groupName, user.getGroups());
    }

    public static boolean containsRole(final Collection<? extends IRole> roles, final String roleName) {
        return UserHelper.isMemberOfRole(roleName, roles);
    }

    /**
     * Members of the root group.
     */
    public static boolean isRootUser(final IUser user) {
        return isUserInGroup(user, GROUP_ROOT);
    }

    /**
     * The built-in super user: the system user of the root group.
     */
    public static boolean isSuperAdmin(final IUser user) {
        return user != null && user.isSystemUser() && isRootUser(user);
    }

    /**
     * System administrators, i.e. holders of ROLE_ADMIN.
     */
    public static boolean isAdmin(final IUser user) {
        return isUserInRole(user, ROLE_ADMIN);
    }

    /**
     * User administrators, i.e. holders of ROLE_USER_ADMIN.
     */
    public static boolean isUserAdmin(final IUser user) {
        return isUserInRole(user, ROLE_USER_ADMIN);
    }

    /**
     * The anonymous user: the built-in anonymous account or any member of the anonymous group.
     */
    public static boolean isAnonymousUser(final IUser user) {
        return user != null && (USERNAME_ANONYMOUS.equals(user.getUsername()) || isUserInGroup(user, GROUP_ANONYMOUS));
    }

    public static boolean isGuestUser(final IUser user) {
        return isUserInGroup(user, GROUP_GUEST);
    }

    /**
     * Whether the account belongs to a group with a licensed role.
     */
    public static boolean isLicensedAccount(final IUser user) {
        return user != null && user.getAccountType() == LICENSED_ACCOUNT_TYPE;
    }

    /**
     * Enabled, licensed accounts of people need a licence seat; system users and guests never do.
     */
    public static boolean isLicenseRequired(final IUser user) {
        return user != null && user.isEnabled() && !user.isSystemUser() && !isGuestUser(user)
                && isLicensedAccount(user);
    }

    /**
     * Submit box owners other than guests may enable their submit box.
     */
    public static boolean isSubmitBoxEnablingAllowed(final IUser user) {
        return isUserInRole(user, ROLE_SUBMITBOX_OWNER) && !isGuestUser(user);
    }

    /**
     * The privileged roles that the user does not hold; users holding one of them must not be
     * accessed by this user. A root user may access everybody.
     */
    public static Set<String> calculateRolesUserIsNotAllowedToAccess(final IUser user) {
        if (isRootUser(user)) {
            return new LinkedHashSet<>();
        }
        return PRIVILEGED_ROLES.stream()
                .filter(role -> !isUserInRole(user, role))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * A random key of 64 hex characters, for example for activation links.
     */
    public static String generateRandomKey() {
        final byte[] bytes = new byte[RANDOM_KEY_BYTES];
        SECURE_RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /**
     * Only 0, 10, 20 and 30 are security levels.
     */
    public static boolean isInvalidSecurityLevel(final int securityLevel) {
        return !SECURITY_LEVELS.contains(securityLevel);
    }

    public static boolean isSecurityLevelAllowed(final ISecurityLevelHolder securityLevelHolder, final int securityLevel) {
        return !isInvalidSecurityLevel(securityLevel) && securityLevelHolder.isSecurityLevelAllowed(securityLevel);
    }

    /**
     * The allowed security levels, for example "0, 20".
     */
    public static String getAllowedSecurityLevels(final ISecurityLevelHolder securityLevelHolder) {
        return SECURITY_LEVELS.stream()
                .filter(securityLevelHolder::isSecurityLevelAllowed)
                .map(String::valueOf)
                .collect(Collectors.joining(", "));
    }
}
