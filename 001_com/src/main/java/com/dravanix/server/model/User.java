/*
 * Defines the persisted, audited and second-level-cached user entity that Spring Security also
 * uses as its principal. It holds profile data, a password hash, end-to-end key material and group
 * membership. Roles and account type are derived from the groups. Roles are computed on first use
 * and cached until a group, override or disclaimer change sets rolesDirty. Account type is
 * recomputed whenever groups change, or lazily while it is -1. The key setters refuse to replace
 * keys while e2eEnabled is on unless resetEncryptionKeys runs first. The Hibernate onLoad callback
 * adjusts the default submit box and the email casing after each load.
 */
package com.dravanix.server.model;

import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.model.IDisclaimerAcceptedDescriptor;
import com.dravanix.model.IEntity;
import com.dravanix.model.IPropertyProvider;
import com.dravanix.model.IRole;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.ITfaHolder;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.model.inf.PropertyChangedAware;
import com.dravanix.user.UserHelper;
import com.dravanix.user.domain.user.infrastructure.UserEntityChangeListener;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SecurityUtil;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.classic.Lifecycle;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.springframework.security.core.AuthenticatedPrincipal;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * User specific implementation.
 * <p/>
 */
@Entity
@Table
@Audited
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Cacheable
@EntityListeners(UserEntityChangeListener.class)
@Log4j2
public class User extends BasePropertyAwareEntity implements IUser, UserDetails, ITfaHolder,
        PropertyChangedAware, AuthenticatedPrincipal, Lifecycle {

    /**
     * Marker value for lastCleanupReminderSent. isCleanupReminderSent tests for a value greater
     * than 0, so both this marker and 0 read as "not sent".
     */
    public static final long CLEANUP_REMINDER_NOT_YET_SENT = -1L;

    @Transient
    private static final long serialVersionUID = -8278637181488319083L;

    /**
     * Returned by getPassword for Spring Security. For LDAP users it holds the SHA-512 of the
     * fingerprint, written by setLdapFingerprint.
     */
    @Getter
    @Setter
    @Column(nullable = false, length = 130)
    private String passwordHash;

    /**
     * Doubles as the email. setAddress stores it trimmed and lowercased, so uniqueness ignores
     * surrounding spaces and case.
     */
    @Getter
    @Column(nullable = false, unique = true)
    private String address;

    /**
     * Trimmed and lowercased by setUsername. getUsername falls back to the address when this is
     * empty.
     */
    @Column(unique = true, nullable = false)
    private String username;

    @Getter
    @Setter
    private String firstName;

    @Getter
    @Setter
    private String lastName;

    @Getter
    @Setter
    private String description;

    @Setter
    @Getter
    private String phone;

    @Getter
    @Setter
    private String company;

    @Getter
    @Setter
    private String position;

    /**
     * Stored lowercased by setLanguage; null stays null.
     */
    @Getter
    private String language;

    @Setter
    @Getter
    private String signature;

    /**
     * Has no generated setter, because setEnabled carries side effects and refuses to disable some
     * users.
     */
    @Getter
    private boolean enabled = true;

    /**
     * Only the three-argument constructor sets this. It makes getUserType return "System" before
     * any role check.
     */
    private boolean systemUser = false;

    @Getter
    @Setter
    private boolean superUser = false;

    @Getter
    @Setter
    private boolean isLdapUser;

    @Getter
    @Setter
    private boolean isSamlUser;

    @Setter
    @Getter
    private boolean e2eEnabled = false;

    @Getter
    @Setter
    private boolean sendEmails = true;

    @Setter
    @Getter
    private boolean pipEnabled = true;

    /**
     * Flag to mark that this user was auto-generated.
     */
    @Getter
    @Setter
    private boolean automaticallyGenerated = false;

    /**
     * Flags a user as obligated to use TFA.
     */
    @Getter
    @Setter
    private boolean tfaObligated = false;

    /**
     * setSecuPassGenerationSalt lets this be written only once, while updateSecuPassGenerationSalt
     * bypasses that check. resetEncryptionKeys clears it.
     */
    @Getter
    @Setter
    @Column(length = 40)
    private String secuPassGenerationSalt;

    /**
     * Last login request timestamp.
     */
    @Getter
    @NotAudited
    private long lastLogin;

    /**
     * Current login request timestamp.
     */
    @Getter
    @NotAudited
    private long currentLoginDate;
    /**
     * Uuid of the creator.
     */
    @Getter
    @Column(length = 36)
    private String createdBy;
    /**
     * Point in time the user was created.
     */
    @Getter
    private Long createdDate;
    /**
     * The last date on which the User was enabled. Set upon creation and when the user is called to be enabled. The value is initialized to 'now'.
     */
    @Getter
    private long lastEnabled = System.currentTimeMillis();

    /**
     * The last date on which the user was reminded that his account will be deleted due to inactivity.
     */
    @Getter
    @Setter
    private long lastCleanupReminderSent = CLEANUP_REMINDER_NOT_YET_SENT;

    @Getter
    @Setter
    private long forceNewPasswordDate;

    /**
     * The assigned license type as a number.
     */
    @Setter
    @Getter
    private int assignedLicenseType = 1;

    /**
     * Cache of the value derived from group types; -1 means "not computed". With no groups it
     * stays -1, so getAccountType recomputes on every call.
     */
    private int accountType = -1;

    /**
     * The groups of the user.
     */
    @ManyToMany(targetEntity = UserGroup.class, fetch = FetchType.EAGER)
    @Cascade(CascadeType.SAVE_UPDATE)
    @JoinTable
    @NotAudited
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    private Set<IUserGroup> groups = new HashSet<>();

    /**
     * Disabled by setEnabled(false) and by onLoad for guests and non-owners. release detaches it
     * from this user.
     */
    @Getter
    @Setter
    @OneToOne(targetEntity = SubmitBox.class, fetch = FetchType.EAGER, orphanRemoval = true)
    @Cascade(CascadeType.SAVE_UPDATE)
    @NotAudited
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    private ISubmitBox defaultSubmitBox;

    /**
     * Accepted descriptors for disclaimers.
     */
    @Getter
    @OneToMany(targetEntity = DisclaimerAcceptedDescriptor.class, fetch = FetchType.EAGER, orphanRemoval = true)
    @Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
    @Cascade(CascadeType.ALL)
    @JoinTable
    @NotAudited
    private Set<IDisclaimerAcceptedDescriptor> disclaimerAcceptedDescriptors = new HashSet<>();

    /**
     * The explicit getPublicKey takes precedence over the generated getter and returns null unless
     * e2eEnabled is true.
     */
    @Getter
    @Column(length = 16777215)
    // 16MB
    private String publicKey;

    /**
     * SHA-512 of publicKey. setPublicKey regenerates it, and getPublicKeyHash fills it lazily when
     * it is empty but a key exists.
     */
    @Getter
    private String publicKeyHash;

    /**
     * Cleared by resetPublicKeyLock; resetEncryptionKeys leaves it untouched.
     */
    @Getter
    @Setter
    @Column(length = 16777215)
    // 16MB
    private String publicKeyLock;

    /**
     * getPrivateKey hides this unless e2eEnabled, but isPrivateKeyAssigned reads the field
     * directly.
     */
    @Getter
    @Column(length = 16777215)
    private String privateKey;

    /**
     * Defaults to 10 and takes part in both equals and hashCode.
     */
    @Getter
    @Setter
    private int state = 10;

    @Setter
    @Getter
    @Transient
    private int oldState = -1;

    /**
     * Starts true so the first getRoles call computes the role set instead of using the empty
     * cache.
     */
    @Transient
    private boolean rolesDirty = true;

    // cache roles
    @Transient
    private Set<IRole> cachedRoles;

    /**
     * Only for injecting roles when user is not persisted or roles need to be overridden.
     */
    @Transient
    private Set<IRole> rolesOverride;

    /**
     * Dynamic properties, not persisted.
     */
    @Transient
    private Map<String, Serializable> settings;

    /**
     * No-argument constructor required by JPA to instantiate loaded rows.
     */
    protected User() {

    }

    /**
     * Goes through the setters so the username and address are trimmed and lowercased.
     */
    public User(String username, String email) {
        setUsername(username);
        setAddress(email);
    }

    /**
     * The only way to set systemUser; it has no setter.
     */
    public User(String username, String email, boolean systemUser) {
        this(username, email);
        this.systemUser = systemUser;
    }

    /**
     * The disclaimer set is cascaded with orphan removal. Marking roles dirty forces the next
     * getRoles call to rebuild the cache.
     */
    @Override
    public void acceptDisclaimer(IDisclaimerAcceptedDescriptor disclaimerAcceptedDescriptor) {
        disclaimerAcceptedDescriptors.add(disclaimerAcceptedDescriptor);
        rolesDirty = true;
    }

    /**
     * A null group fails the assertion before the set changes.
     */
    @Override
    public void addGroup(IUserGroup group) {
        Assert.notNull(group, "Group to add must not be null!");
        groups.add(group);
        // role change
        rolesDirty = true;

        // Recomputed eagerly, so a type-10 group immediately yields account type 2.
        updateAccountType();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares profile, credential, state and flag fields rather than an identifier. doEquals
        // is expected to handle the identity, null and type checks before this lambda runs.
        return doEquals(this, obj, (EqualTester<User>) (o, o1) -> Objects.equals(o.username, o1.username) &&
                Objects.equals(o.address, o1.address) && Objects.equals(o.firstName, o1.firstName)
                && Objects.equals(o.lastName, o1.lastName) && Objects.equals(o.passwordHash, o1.passwordHash)
                && Objects.equals(o.disclaimerAcceptedDescriptors, o1.disclaimerAcceptedDescriptors)
                && Objects.equals(o.automaticallyGenerated, o1.automaticallyGenerated)
                && Objects.equals(o.state, o1.state)
                && Objects.equals(o.secuPassGenerationSalt, o1.secuPassGenerationSalt)
                && Objects.equals(o.tfaObligated, o1.tfaObligated));
    }

    @Override
    public void generatePublicKeyHash() {
        // Rejects a null or empty key, so a hash always corresponds to an actual key.
        Assert.notNullOrEmpty(publicKey, "A public key must be set in order to generate its hash.");
        this.publicKeyHash = HashUtil.createSHA512(publicKey);
    }

    @Override
    public int getAccountType() {
        // Lazy fill. For example, a freshly loaded user with accountType -1 and one group of type
        // 10 returns 2 here.
        if (accountType < 0) {
            updateAccountType();
        }

        return accountType;
    }

    public void setLanguage(String language) {
        // StringUtils.lowerCase is null-safe, so a null language is kept as null.
        this.language = StringUtils.lowerCase(language);
    }

    /**
     * Returns the authorities granted to the user. Cannot return <code>null</code>.
     *
     * @return the authorities (never <code>null</code>)
     */
    @Override
    public Collection<Role> getAuthorities() {
        // Each role is cast to Role, so any IRole that is not a Role throws ClassCastException
        // here.
        return getRoles().stream().map(Role.class::cast).toList();
    }

    public Set<IDisclaimerAcceptedDescriptor> getDisclaimerAcceptedDescriptors() {
        return this.disclaimerAcceptedDescriptors;
    }

    @Override
    public String getDisplayLabel() {
        // Falls back from "first last" to the username to the address. For example, firstName
        // "Ann" with no lastName and username "ann" gives "ann".
        if (StringUtils.isNotEmpty(firstName) && StringUtils.isNotEmpty(lastName)) {
            return firstName + " " + lastName;
        } else if (StringUtils.isNotEmpty(username)) {
            return username;
        }

        return address;
    }

    @Override
    public String getEmail() {
        return getAddress();
    }

    @Override
    public void setEmail(String email) {
        setAddress(email);
    }

    public String getFirstAndLastName() {
        // join turns null elements into empty strings, and trim removes the dangling space. For
        // example, ("Ann", null) gives "Ann", and (null, null) gives "".
        return StringUtils.join(new String[]{firstName, lastName}, ' ').trim();
    }

    @Override
    public Set<IUserGroup> getGroups() {
        // Read-only view. Changes must go through addGroup, removeGroup, setGroups or
        // removeAllGroups so that roles and account type stay in sync.
        return Collections.unmodifiableSet(groups);
    }

    public void setGroups(Set<IUserGroup> groups) {
        Assert.notNull(groups, "Null is not allowed for groups!");
        // Keeps the caller's set itself, so later outside changes to it bypass the dirty flag.
        this.groups = groups;
        this.rolesDirty = true;
        updateAccountType();
    }

    /**
     * Same fallback chain as getDisplayLabel, but it uses only the first name.
     */
    public String getInformalName() {
        if (StringUtils.isNotEmpty(firstName)) {
            return firstName;
        } else if (StringUtils.isNotEmpty(username)) {
            return username;
        }

        return address;
    }

    public String getLdapFingerprint() {
        // Returns the stored hash, not the raw fingerprint, and only for LDAP users; otherwise it
        // returns null.
        if (isLdapUser) {
            return getPassword();
        }

        return null;
    }

    public void setLdapFingerprint(String fingerprint) {
        // Hashes the fingerprint into the password slot, so an LDAP user's credential is compared
        // as a SHA-512 value.
        this.setPasswordHash(HashUtil.createSHA512(fingerprint));
    }

    @Override
    public String getName() {
        return getDisplayLabel();
    }

    @Override
    public String getPassword() {
        return this.getPasswordHash();
    }

    public void setPhone(String phone) {
        this.phone = StringUtils.lowerCase(phone);
    }

    @Override
    public String getPrivateKey() {
        // With end-to-end encryption off, callers see no private key even if one is stored.
        if (!e2eEnabled) {
            return null;
        }
        return privateKey;
    }

    @Override
    public void setPrivateKey(String privateKey) throws CannotChangeKeyPairException {
        // Only blocks replacing an existing key while e2eEnabled is true. Setting the first key,
        // or any key while disabled, goes through.
        if (this.privateKey != null && e2eEnabled) {
            throw new CannotChangeKeyPairException(
                    "Private key cannot be changed once set. If you really want to change it call resetEncryptionKeys before " +
                            "setting the new key.");
        }
        this.privateKey = privateKey;
    }

    /**
     * Sets the private key without the checks done by {@link #setPrivateKey(String)}.
     *
     * @param privateKey the new private key
     */
    @Override
    public void updatePrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public Set<IPropertyProvider> getPropertyProviders() {
        // Returns a fresh copy of the groups, each serving as a property provider, so callers
        // cannot change membership through it.
        return new HashSet<>(groups);
    }

    @Override
    public String getPublicKey() {
        if (!e2eEnabled) {
            return null;
        }
        return publicKey;
    }

    @Override
    public void setPublicKey(String publicKey) throws CannotChangeKeyPairException {
        // Same guard as setPrivateKey. Call resetEncryptionKeys first to swap keys on an
        // encryption-enabled user.
        if (this.publicKey != null && e2eEnabled) {
            throw new CannotChangeKeyPairException(
                    "Public key cannot be changed once set. If you really want to change it call resetEncryptionKeys before" +
                            " setting the new key.");
        }
        this.publicKey = publicKey;
        // The field is assigned before this call, and the call's assertion rejects a null or empty
        // key.
        this.generatePublicKeyHash();
    }

    @Override
    public String getPublicKeyHash() {
        // Fills in a hash that is missing for a stored key, for example on rows saved without one.
        if (StringUtils.isEmpty(publicKeyHash) && StringUtils.isNotEmpty(publicKey)) {
            this.generatePublicKeyHash();
        }
        return publicKeyHash;
    }

    /**
     * Method determines roles based on assigned groups. No group, no roles ;)
     *
     * @return user roles based on groups
     */
    @Override
    public Set<IRole> getRoles() {
        // Returns the cache while nothing has changed since the last computation.
        if (!rolesDirty && cachedRoles != null) {
            return cachedRoles;
        }

        Set<IRole> roles = new HashSet<>();

        // check for override
        if (rolesOverride == null) {
            // Union of the roles of every group; roles shared by several groups collapse in the
            // HashSet.
            for (IUserGroup group : groups) {
                roles.addAll(group.getRoles());
            }
        } else {
            // An override replaces the group-derived roles entirely, so an empty override yields
            // no roles.
            roles.addAll(rolesOverride);
        }

        // set cache
        this.cachedRoles = roles;
        // reset dirty flag
        this.rolesDirty = false;

        // The cache is replaced, not mutated, on each rebuild.
        return Collections.unmodifiableSet(cachedRoles);
    }

    @Override
    public Class<? extends IEntity> getType() {
        return User.class;
    }

    public String getUserType() {
        if (isSystemUser()) {
            return "System";
        } else {
            // Classification: no roles, or only ROLE_ANONYMOUS, gives "Anonymous". Any of
            // ROLE_ADMIN, ROLE_RECEIVER, ROLE_SENDER or ROLE_UI_USER gives "Standard". Anything
            // else gives "Submit". For example, {ROLE_SENDER, ROLE_X} is Standard, while
            // {ROLE_SUBMITBOX_OWNER} is Submit.
            final var roleList = new ArrayList<>(getRoles());
            if (roleList.isEmpty()) {
                return "Anonymous";
            } else if (roleList.size() == 1 && roleList.get(0).getName().equals("ROLE_ANONYMOUS")) {
                return "Anonymous";
            } else {
                boolean isStandard = true;
                // cachedRoles was just filled by the getRoles call above, so it holds the same
                // roles as roleList.
                for (IRole role : cachedRoles) {
                    if (role.getName().equals("ROLE_ADMIN") || role.getName().equals("ROLE_RECEIVER")
                            || role.getName().equals("ROLE_SENDER") || role.getName().equals("ROLE_UI_USER")) {
                        isStandard = false;
                        break;
                    }
                }
                if (isStandard) {
                    return "Submit";
                } else {
                    return "Standard";
                }
            }
        }
    }

    @Override
    public String getUsername() {
        // Users without a username authenticate under their address.
        if (StringUtils.isEmpty(username)) {
            return address;
        }
        return username;
    }

    @Override
    public void setUsername(String username) {
        // Trim first, then lowercase; a null input leaves the username null.
        this.username = StringUtils.lowerCase(StringUtils.trim(username));
    }

    @Override
    public Serializable getValue(String key) {
        // The map is transient, so values put here are lost when the entity is reloaded from the
        // database.
        if (settings == null) {
            settings = new HashMap<>();
        }

        return settings.get(key);
    }

    @Override
    public int hashCode() {
        // Uses a subset of the equals fields, leaving out tfaObligated, so equal users still
        // produce equal hashes.
        return doHashCode(this.username, this.address, this.firstName, this.lastName, this.passwordHash,
                this.disclaimerAcceptedDescriptors, this.automaticallyGenerated, this.state,
                this.secuPassGenerationSalt);
    }

    @Override
    public boolean isAccountNonExpired() {
        // Spring Security account checks always pass here, so expiry and locking are not enforced
        // by this entity.
        return true;
    }

    /**
     * Indicates whether the user's account is locked. A locked account cannot be authenticated.
     *
     * @return <code>true</code> if the user's account is not locked, <code>false</code> otherwise
     */
    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCleanupReminderSent() {
        // Any positive timestamp counts as sent; the -1 marker and 0 do not.
        return lastCleanupReminderSent > 0;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    public boolean isMemberOfGroup(String groupName) {
        // Checks direct group membership by name, not roles.
        return UserHelper.isMemberOfGroup(groupName, groups);
    }

    @Override
    public boolean isMemberOfRole(String roleName) {
        // Goes through getRoles, so role overrides and the cache apply.
        return UserHelper.isMemberOfRole(roleName, this.getRoles());
    }

    public boolean isPrivateKeyAssigned() {
        // Reads the field directly, unaffected by e2eEnabled.
        return StringUtils.isNotEmpty(privateKey);
    }

    @Override
    public boolean isSystemUser() {
        return systemUser;
    }

    @Override
    public void overrideRoles(Set<IRole> roles) {
        // role change
        rolesDirty = true;
        // Passing null switches back to roles derived from groups on the next getRoles call.
        rolesOverride = roles;
    }

    public void put(String key, Serializable value) {
        if (settings == null) {
            settings = new HashMap<>();
        }

        settings.put(key, value);
    }

    @Override
    public void release() {
        // Runs the base release first, then clears the submit box's recipient link and drops the
        // reference.
        super.release();

        // break the link between the default submit box and this user
        if (defaultSubmitBox != null) {
            ((SubmitBox) defaultSubmitBox).setRecipientUuid(null);

            defaultSubmitBox = null;
        }
    }

    @Override
    public void removeAllGroups() {
        // this resets account type
        this.accountType = -1;
        // Setting -1 directly gives the same result as updateAccountType, because an empty group
        // set yields -1.
        groups.clear();
        this.rolesDirty = true;
    }

    @Override
    public void removeGroup(IUserGroup group) {
        Assert.notNull(group, "Group to remove must not be null!");
        // Account type is recomputed from the remaining groups. For example, removing the only
        // type-10 group drops the type from 2 to 0.
        groups.remove(group);
        updateAccountType();
        this.rolesDirty = true;
    }

    @Override
    public void resetEncryptionKeys() {
        // Turning e2eEnabled off first means later setPublicKey and setPrivateKey calls pass their
        // guards.
        e2eEnabled = false;
        publicKey = null;
        publicKeyHash = null;
        privateKey = null;
        secuPassGenerationSalt = null;
    }

    @Override
    public void resetPublicKeyLock() {
        this.publicKeyLock = null;
    }

    @Override
    public boolean hasNotLoggedInYet() {
        // lastLogin stays 0 until setCurrentLoginDetails runs, so 0 marks a user who has never
        // logged in.
        return this.lastLogin == 0;
    }

    public void setAddress(String address) {
        this.address = StringUtils.lowerCase(StringUtils.trim(address));
    }

    public void setCurrentLoginDetails(long loginDate) {
        // On the first login both fields become loginDate. Later, the previous current date shifts
        // into lastLogin. For example, with current 100, a login at 200 gives lastLogin 100 and
        // current 200.
        if (currentLoginDate <= 0) {
            lastLogin = loginDate;
        } else {
            lastLogin = currentLoginDate;
        }
        this.currentLoginDate = loginDate;
    }

    public void setDisclaimerAcceptedDescriptor(Set<IDisclaimerAcceptedDescriptor> disclaimerAcceptedDescriptors) {
        this.disclaimerAcceptedDescriptors = disclaimerAcceptedDescriptors;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // A repeated call leaves lastEnabled and the reminder state unchanged.
        if (enabled == this.enabled) {
            // no change.
            return;
        } else if (enabled) {
            // Re-enabling restarts the inactivity cycle, so a new cleanup reminder can be sent
            // later.
            this.lastCleanupReminderSent = CLEANUP_REMINDER_NOT_YET_SENT;
            this.lastEnabled = System.currentTimeMillis();
        } else if (SecurityUtil.isSuperAdmin(
                this) || SecurityUtil.isAnonymousUser(this)) {
            log.warn("User '{}' [{}] must not be disabled.", getAddress(), getUuid());
            return;
        }

        // Disabling a user also disables the default submit box.
        if (!enabled && (defaultSubmitBox != null)) {
            defaultSubmitBox.setEnabled(false);
        }

        this.enabled = enabled;
    }

    @Override
    public void setSecuPassGenerationSalt(String salt) {
        // The first salt may be set freely, and setting the same value again is allowed. A
        // different value fails the assertion, and a null salt throws NullPointerException once
        // one exists.
        Assert.isTrue(StringUtils.isEmpty(secuPassGenerationSalt) || salt.equals(secuPassGenerationSalt),
                "The salt may not be changed");
        this.secuPassGenerationSalt = salt;
    }

    @Override
    public void updateSecuPassGenerationSalt(String salt) {
        // Unchecked replacement of the salt, used where the guarded setter would reject the
        // change.
        this.secuPassGenerationSalt = salt;
    }

    @Override
    public String toString() {
        return this.getDisplayLabel();
    }

    public void updateAccountType() {
        // set through group type
        this.accountType = -1;
        // Group type 10 wins regardless of HashSet order. For example, types {5, 10} give 2, {5}
        // gives 0, and no groups gives -1.
        for (IUserGroup group : getGroups()) {
            if (group.getUserGroupType() == 10) {
                // group type 10 has precedence
                this.accountType = 2;
                break;
            } else {
                this.accountType = 0;
            }
        }
    }

    /**
     * Hibernate classic Lifecycle callback, invoked after the entity's state is loaded.
     */
    public void onLoad(Session s, Object id) {
        // guests and users without the submit box owner role get their default submit box disabled
        if (SecurityUtil.isGuestUser(this) || !isMemberOfRole("ROLE_SUBMITBOX_OWNER")) {
            // disable preselected submitbox
            if (getDefaultSubmitBox() != null) {
                // Only the enabled flag of the submit box changes; the link to it stays.
                getDefaultSubmitBox().setEnabled(false);
            }
        }

        // mail always in lowercase
        if (StringUtils.isNotEmpty(this.getEmail())) {
            // Normalizes legacy mixed-case addresses through setAddress, which also trims.
            this.setEmail(this.getEmail().toLowerCase());
        }
    }

}
