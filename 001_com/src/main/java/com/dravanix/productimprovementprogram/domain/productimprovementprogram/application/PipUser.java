/*
 * Builds an immutable description of a user from a User and the configuration. The static from
 * method reads the user's flags, roles, default submit box and private key once. Two private
 * helpers derive the account type and the list of two-factor modes. Role names are stored
 * lowercased and exposed only as a stream. Lombok supplies the getters, equality and the private
 * constructor, which throws NullPointerException when any field marked @NonNull is null.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.model.Role;
import com.dravanix.server.model.User;
import com.dravanix.server.util.TfaUtil;
import com.dravanix.util.SecuPassUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * This class generates the immutable variables to describe a user.
 * The tfa modes are determined from the user and the configuration.
 */
@Getter
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
public final class PipUser {

    public static final String SECUPASS_VERSION_NONE = "NONE";

    /**
     * The getter is package-private, so code outside this package cannot read the raw user id.
     */
    @NonNull @Getter(AccessLevel.PACKAGE) private final String userId;

    private final boolean pipEnabled;
    private final boolean isLicensed;
    private final boolean isSecuroomsLicensed;
    private final boolean isDefaultSubmitboxEnabled;

    @NonNull
    private final List<String> roleNames;
    @NonNull
    private final PipAccountType accountType;
    @NonNull
    private final List<PipTfaMode> tfaModes;
    @NonNull
    private final String secupassVersion;

    /**
     * Lowercasing with Locale.ROOT gives the same result whatever the server's default locale is,
     * so a role named "Admin" becomes "admin". A null private key yields SECUPASS_VERSION_NONE
     * instead of being parsed.
     */
    @SuppressWarnings({"PMD.ShortMethodName"})
    public static PipUser from(final User user, final IConfigManager configManager) {
        final var authorities = user.getAuthorities();
        return new PipUser(
                user.getUuid(),
                user.isPipEnabled(),
                authorities.stream().anyMatch(Role::isLicensed),
                authorities.stream().anyMatch(Role::isSecuRoomLicensed),
                user.getDefaultSubmitBox().isEnabled(),
                authorities.stream().map(Role::getName).map(name -> name.toLowerCase(Locale.ROOT))
                        .collect(Collectors.toUnmodifiableList()),
                determineAccountTypeOfUser(user),
                determineTfaModes(user, configManager),
                user.getPrivateKey() == null ? SECUPASS_VERSION_NONE : SecuPassUtil.extractVersionFromEncryptedPrivateKey(user.getPrivateKey()));
    }

    /**
     * Written by hand, so Lombok generates no list getter for this field. Each call returns a new
     * stream over the unmodifiable list, so callers cannot change it.
     */
    public Stream<String> getRoleNames() {
        return roleNames.stream();
    }

    /**
     * LDAP wins over SAML, so a user flagged as both gets LDAP. A user with neither flag gets
     * EMAIL.
     */
    private static PipAccountType determineAccountTypeOfUser(final User user) {
        var accountType = user.isSamlUser() ? PipAccountType.SAML : PipAccountType.EMAIL;
        accountType = user.isLdapUser() ? PipAccountType.LDAP : accountType;
        return accountType;
    }

    /**
     * The result is never empty: when neither method is active it is [NONE]. Otherwise AUTH_APP
     * comes before SMS, so both active gives [AUTH_APP, SMS]. Only the auth-app check looks at the
     * user.
     */
    @SuppressWarnings("java:S5996")
    private static List<PipTfaMode> determineTfaModes(final User user, final IConfigManager configManager) {
        final var tfaSmsActivatedForLoggedinUser = TfaUtil.isTfaSmsActivatedForLoggedinUser(configManager);
        final var tfaAuthAppActivatedForLoggedinUser = TfaUtil.isTfaAuthAppActivatedForLoggedinUser(user, configManager);
        if (!(tfaAuthAppActivatedForLoggedinUser || tfaSmsActivatedForLoggedinUser)) {
            return List.of(PipTfaMode.NONE);
        }
        final var modes = new ArrayList<PipTfaMode>();
        if (tfaAuthAppActivatedForLoggedinUser) {
            modes.add(PipTfaMode.AUTH_APP);
        }
        if (tfaSmsActivatedForLoggedinUser) {
            modes.add(PipTfaMode.SMS);
        }
        return Collections.unmodifiableList(modes);
    }

    public enum PipAccountType {
        SAML, LDAP, EMAIL
    }

    public enum PipTfaMode {
        NONE, SMS, AUTH_APP
    }

}
