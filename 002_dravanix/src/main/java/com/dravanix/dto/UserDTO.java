/*
 * Carries one user's account data: profile fields inherited from UserInfoDTO, password-change
 * input, status flags, key material and group memberships. Roles are not stored directly but
 * derived from the groups and cached; addGroup, setGroups and removeAllGroups set a dirty flag so
 * the next getRoles call rebuilds the cache. getUserType and isMemberOfRole both read that derived
 * role set. Jackson annotations mark which accessors take part in JSON. Every private-key
 * operation throws UnsupportedOperationException, so only the public key and its hash live here.
 */
package com.dravanix.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.model.IEntity;
import com.dravanix.model.IRole;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.user.UserHelper;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class UserDTO extends UserInfoDTO implements Serializable, IUser
{
    private static final long serialVersionUID = -7194700446732506468L;
    private String            currentPassword;
    private String            newPassword, newPasswordRetyped;
    private boolean           systemUser       = false;
    private boolean           superUser        = false;
    private boolean           e2eEnabled       = false;

    private Set<IUserGroup>   groups           = new HashSet<IUserGroup>();
    private Date              lastLogin;
    private String            publicKey;
    private String            publicKeyHash;
    private String            publicKeyLock;
    private String            address;
    private String            secuPassGenerationSalt;
    private boolean           sendEmails;
    private boolean           pipEnabled;
    private String            pipId;

    /**
     * Set whenever the group set changes, so getRoles knows the cached roles field no longer
     * matches the groups.
     */
    private boolean           rolesDirty;
    /**
     * Cache of the union of all group roles, built lazily by getRoles; null until the first call.
     */
    private Set<IRole>        roles;
    private boolean           sendUserData    = false;
    private boolean           forceNewPassword = false;
    private Date              currentForceNewPasswordDate;
    private Set<IRole>        additionalRoles = new HashSet<IRole>(1);

    UserDTO()
    {
        super();
    }

    public UserDTO(String username, String email)
    {
        super(username);
        // Email and address are the same field: setEmail stores into address.
        this.setEmail(email);
    }

    public UserDTO(String username, String email, boolean isSystemUser)
    {
        this(username, email);
        // Set only here, with no setter, so the system-user flag is fixed when the object is
        // built.
        systemUser = isSystemUser;
    }

    @Override
    public void addGroup(IUserGroup group)
    {
        // Marks roles dirty before adding, so a following getRoles call includes the new group's
        // roles.
        Assert.notNull(group, "Group to add must not be null!");
        rolesDirty = true;
        groups.add(group);
    }

    @Override
    public void generatePublicKeyHash()
    {
        Assert.notNullOrEmpty(publicKey, "A public key must be set in order to generate its hash.");

        // Hashes the full key text; the precondition above rejects a null or empty key before
        // hashing.
        publicKeyHash = HashUtil.createSHA512(publicKey);
    }

    @Override
    public String getAddress()
    {
        if (address == null)
            return null;
        return address.trim();
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    @JsonSerialize
    public Date getCurrentForceNewPasswordDate()
    {
        return currentForceNewPasswordDate;
    }

    @JsonSerialize
    public String getCurrentPassword()
    {
        return currentPassword;
    }

    @JsonSerialize
    public void setCurrentPassword(String currentPassword)
    {
        this.currentPassword = currentPassword;
    }

    @Override
    public String getEmail()
    {
        // Returns the trimmed address, so email and address always read the same value.
        return getAddress();
    }

    @Override
    @JsonDeserialize
    public final void setEmail(String address)
    {
        setAddress(address);
    }

    @Override
    @JsonSerialize
    public Set<IUserGroup> getGroups()
    {
        // A null set, as setGroups can leave, is replaced by an empty set before the read-only
        // view is built.
        if (groups == null)
        {
            groups = Collections.emptySet();
        }

        return Collections.unmodifiableSet(groups);
    }

    public Set<String> getGroupUuids()
    {
        // Reads through getGroups, so a null group set yields an empty result instead of failing.
        return getGroups().stream()
                          .map(IUUIDAware::getUuid)
                          .collect(Collectors.toSet());
    }

    /**
     * Set groups of this user
     *
     * @param groups The groups to set for this user
     */
    @Override
    public void setGroups(Set<IUserGroup> groups)
    {
        // The given set is stored as is, not copied, and roles are marked for rebuilding.
        rolesDirty = true;
        this.groups = groups;
    }

    @JsonSerialize
    public Date getLastLogin()
    {
        return lastLogin;
    }

    /**
     * @return true, if this user never logged in
     */
    @Override
    @JsonSerialize
    public boolean hasNotLoggedInYet()
    {
        // A login time of 0 ms after the epoch is treated the same as no login at all.
        return lastLogin == null || lastLogin.getTime() == 0;
    }

    public String getNewPassword()
    {
        return newPassword;
    }

    public void setNewPassword(String newPassword)
    {
        this.newPassword = newPassword;
    }

    public String getNewPasswordRetyped()
    {
        return newPasswordRetyped;
    }

    public void setNewPasswordRetyped(String newPasswordRetyped)
    {
        this.newPasswordRetyped = newPasswordRetyped;
    }

    @Override
    public String getPrivateKey()
    {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    public void setPrivateKey(String privateKey)
    {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    public void updatePrivateKey(String lock)
    {
        throw new UnsupportedOperationException("Method not supported on this DTO");
    }

    @Override
    @JsonSerialize
    public String getPublicKey()
    {
        // The stored key is hidden unless end-to-end encryption is enabled, although it is still
        // kept and hashed.
        if (!e2eEnabled)
        {
            return null;
        }

        return publicKey;
    }

    @Override
    @JsonDeserialize
    public void setPublicKey(String publicKey)
    {
        this.publicKey = publicKey;
    }

    @Override
    @JsonDeserialize
    public String getPublicKeyHash()
    {
        // Computes the hash lazily on first read when a key exists but no hash was stored; if both
        // are empty it returns the empty or null hash unchanged.
        if (StringUtils.isEmpty(publicKeyHash) && StringUtils.isNotEmpty(publicKey))
        {
            generatePublicKeyHash();
        }
        return publicKeyHash;
    }

    @Override
    public String getPublicKeyLock()
    {
        return publicKeyLock;
    }

    @Override
    public Set<IRole> getRoles()
    {
        // Returned without touching the cache, so roles stays as it was.
        if (groups == null)
        {
            return Collections.emptySet();
        }

        // Rebuilds when the cache is missing or a group change marked it dirty; roles added to a
        // group object later are only picked up after such a change.
        if (roles == null || rolesDirty)
        {
            // Flattens each group's roles into one set, so a role held through two groups appears
            // once.
            roles = groups.stream()
                          .flatMap(v -> v.getRoles().stream())
                          .collect(Collectors.toSet());
            rolesDirty = false;
        }

        return roles;
    }

    @Override
    public String getSecuPassGenerationSalt()
    {
        return secuPassGenerationSalt;
    }

    @Override
    public Class<? extends IEntity> getType()
    {
        return UserDTO.class;
    }

    @Override
    public String getUserType()
    {
        // System users are classified first, whatever roles they have.
        if (isSystemUser())
        {
            return "System";
        }

        List<IRole> userRoles = new ArrayList<>(getRoles());

        if (userRoles.isEmpty())
        {
            return "Anonymous";
        }

        // Only a lone ROLE_ANONYMOUS counts as anonymous; with any further role the loop below
        // decides.
        if (userRoles.size() == 1 && "ROLE_ANONYMOUS".equals(userRoles.get(0).getName()))
        {
            return "Anonymous";
        }

        boolean isSubmitUser = true;
        // Any one of these four roles makes the user Standard: roles {ROLE_SENDER, X} give
        // Standard, while roles {X} alone give Submit.
        for (IRole r : userRoles)
        {
            String rolename = r.getName();
            if ("ROLE_ADMIN".equals(rolename) ||
                "ROLE_RECEIVER".equals(rolename) ||
                "ROLE_SENDER".equals(rolename) ||
                "ROLE_UI_USER".equals(rolename))
            {
                isSubmitUser = false;
                break;
            }
        }

        if (isSubmitUser)
        {
            return "Submit";
        }
        else
        {
            return "Standard";
        }
    }

    @JsonSerialize
    public boolean isAccountNonExpired()
    {
        // Fixed to true, as are isAccountNonLocked and isCredentialsNonExpired; this object holds
        // no expiry or lock state.
        return true;
    }

    @JsonSerialize
    public boolean isAccountNonLocked()
    {
        return true;
    }

    @Override
    public boolean isPipEnabled()
    {
        return pipEnabled;
    }

    @Override
    public void setPipEnabled(boolean pipEnabled)
    {
        this.pipEnabled = pipEnabled;
    }

    @JsonSerialize
    public boolean isCredentialsNonExpired()
    {
        return true;
    }

    @Override
    public boolean isE2eEnabled()
    {
        return e2eEnabled;
    }

    @Override
    public void setE2eEnabled(boolean e2eenabled)
    {
        this.e2eEnabled = e2eenabled;
    }

    public boolean isForceNewPassword()
    {
        return forceNewPassword;
    }

    public void setForceNewPassword(boolean forceNewPassword)
    {
        this.forceNewPassword = forceNewPassword;
    }

    @Override
    public boolean isMemberOfRole(String role)
    {
        // Checks against the role set derived from groups, so it triggers the same lazy rebuild as
        // getRoles.
        return UserHelper.isMemberOfRole(role, this.getRoles());
    }

    @Override
    public boolean isSendEmails()
    {
        return sendEmails;
    }

    @Override
    public void setSendEmails(boolean sendEmails)
    {
        this.sendEmails = sendEmails;
    }

    @JsonSerialize
    public boolean isSendUserData()
    {
        return sendUserData;
    }

    @JsonDeserialize
    public void setSendUserData(boolean sendUserData)
    {
        this.sendUserData = sendUserData;
    }

    @JsonSerialize
    public boolean isSuperUser()
    {
        return superUser;
    }

    @JsonDeserialize
    public void setSuperUser(boolean isSuperUser)
    {
        superUser = isSuperUser;
    }

    @Override
    @JsonSerialize
    public boolean isSystemUser()
    {
        return systemUser;
    }

    @Override
    public void removeAllGroups()
    {
        rolesDirty = true;
        groups.clear();
    }

    public void setCompany(String company)
    {
        // company and the other profile fields set below are inherited from UserInfoDTO.
        this.company = company;
    }

    public void setDefaultSubmitBox(ISubmitBox defaultSubmitBox)
    {
        Assert.notNull(defaultSubmitBox, "Default submit box may not be null!");

        // The box must be a SubmitBoxDTO because of the cast below; it is then pointed back at
        // this user's uuid, which should already be set.
        this.defaultSubmitBox = defaultSubmitBox;

        ((SubmitBoxDTO) this.defaultSubmitBox).setRecipientUuid(getUuid());
    }

    @JsonDeserialize
    public void setDescription(String description)
    {
        this.description = description;
    }

    @JsonDeserialize
    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    @JsonDeserialize
    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setPosition(String position)
    {
        this.position = position;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    @Override
    @JsonDeserialize
    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPipId() {
        return pipId;
    }

    public void setPipId(String pipId) {
        this.pipId = pipId;
    }
}
