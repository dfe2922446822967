package com.dravanix.model;

import com.dravanix.exception.CannotChangeKeyPairException;

import java.util.Set;

/**
 * A user account: sender, recipient and share member at once, with groups, roles, keys and settings.
 */
public interface IUser extends IPropertyAwareEntity, IPropertyHolder, IStateAware, ICreationAware, IRecipient, ISender, IShareMember {

    // --Methods----------------------------------------------------------------

    void acceptDisclaimer(IDisclaimerAcceptedDescriptor disclaimerAcceptedDescriptor);

    Set<IDisclaimerAcceptedDescriptor> getDisclaimerAcceptedDescriptors();

    void addGroup(IUserGroup group);

    Set<IUserGroup> getGroups();

    void setGroups(Set<IUserGroup> groups);

    void removeGroup(IUserGroup group);

    void removeAllGroups();

    /**
     * The roles of all groups of the user, or the overriding roles if set.
     */
    Set<IRole> getRoles();

    void overrideRoles(Set<IRole> roles);

    boolean isMemberOfRole(String roleName);

    int getAccountType();

    int getAssignedLicenseType();

    void setAssignedLicenseType(int assignedLicenseType);

    String getUsername();

    void setUsername(String username);

    String getEmail();

    void setEmail(String email);

    String getFirstName();

    String getLastName();

    String getDisplayLabel();

    String getInformalName();

    String getCompany();

    String getPhone();

    String getPosition();

    String getSignature();

    String getLanguage();

    String getUserType();

    ISubmitBox getDefaultSubmitBox();

    String getPasswordHash();

    void setPasswordHash(String passwordHash);

    long getForceNewPasswordDate();

    void setForceNewPasswordDate(long date);

    long getCurrentLoginDate();

    boolean hasNotLoggedInYet();

    long getLastEnabled();

    long getLastCleanupReminderSent();

    void setLastCleanupReminderSent(long lastCleanupReminderSent);

    boolean isCleanupReminderSent();

    boolean isAutomaticallyGenerated();

    void setAutomaticallyGenerated(boolean automaticallyGenerated);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isSystemUser();

    boolean isLdapUser();

    boolean isSamlUser();

    boolean isSendEmails();

    void setSendEmails(boolean sendEmails);

    boolean isPipEnabled();

    void setPipEnabled(boolean pipEnabled);

    // --Encryption-------------------------------------------------------------

    boolean isE2eEnabled();

    void setE2eEnabled(boolean e2eEnabled);

    /**
     * @throws CannotChangeKeyPairException if end-to-end encryption is on and a key is already set
     */
    void setPublicKey(String publicKey) throws CannotChangeKeyPairException;

    void setPublicKeyLock(String publicKeyLock);

    void resetPublicKeyLock();

    String getPrivateKey();

    /**
     * @throws CannotChangeKeyPairException if end-to-end encryption is on and a key is already set
     */
    void setPrivateKey(String privateKey) throws CannotChangeKeyPairException;

    /**
     * Sets the private key without the checks of {@link #setPrivateKey(String)}.
     */
    void updatePrivateKey(String privateKey);

    /**
     * Clears the key pair, its hash and the SecuPass salt, and switches end-to-end encryption off.
     */
    void resetEncryptionKeys();

    String getSecuPassGenerationSalt();

    void setSecuPassGenerationSalt(String salt);

    void updateSecuPassGenerationSalt(String salt);
}
