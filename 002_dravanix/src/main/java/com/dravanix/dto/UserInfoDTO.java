/*
 * UserInfoDTO is a lightweight implementation of IUser that carries profile and display data:
 * names, username, address, contact fields, language and a few account flags. Its readers return
 * those fields directly. Operations on keys, passwords, roles, groups, properties, quotas and
 * state throw UnsupportedOperationException, and many of these are hidden from Jackson with
 * @JsonIgnore. Only username, language and the boolean flags pip, automatic generation, enabled,
 * LDAP, SAML and send-emails have working setters. getDisplayLabel builds the visible name, and
 * getName and getSingleDisplayLabel both route through it.
 */
package com.dravanix.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.model.IDisclaimerAcceptedDescriptor;
import com.dravanix.model.IEntity;
import com.dravanix.model.IPropertyProvider;
import com.dravanix.model.IRole;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * This DTO holds base information of a {@link IUser} instance. In particular the display name.
 */
public class UserInfoDTO extends BaseEntityDTO implements Serializable, IUser {
	/**
	 * Fixed so that Java-serialized instances stay readable when the class changes.
	 */
	private static final long serialVersionUID = 5011485307923799051L;

	/**
	 * General message for IUser operations whose data this DTO does not hold.
	 */
	private static final String NOT_SUPPORTED_EXCEPTION = "Method not supported on this DTO";
	
	/**
	 * Separate message used only by the cleanup-reminder accessors, getValue, put and removeGroup.
	 */
	private static final String NOT_CLIENT_EXCEPTION = "Method not supported on client side.";
	
	/**
	 * The fields are protected, so subclasses can read and fill them directly.
	 */
	protected String username;
	
	protected String firstName;
	
	protected String lastName;
	
	protected String description;
	
	/**
	 * Serves both as the email (getEmail returns it) and as the last fallback for the display
	 * label.
	 */
	protected String address;
	
	/**
	 * Left out of JSON output when null, instead of being written as an explicit null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	protected ISubmitBox defaultSubmitBox;
	
	protected String phone;

	protected String company;

	protected String position;
	
	protected String signature;
	
	private boolean automaticallyGenerated;
	
	private boolean tfaObligated;
	
	private String language;
	
	/**
	 * Defaults to true, so an instance from either constructor reports enabled until
	 * setEnabled(false) is called.
	 */
	private boolean enabled = true;
	
	private boolean sendEmails;
	
	private boolean pipEnabled;
	
	/**
	 * Readable through getForceNewPasswordDate, but setForceNewPasswordDate throws, so it cannot
	 * change through the IUser interface.
	 */
	private long forceNewPasswordDate;

	/**
	 * As with forceNewPasswordDate, the setter throws; accountType below has no setter at all.
	 */
	private int assignedLicenseType;

	private int accountType;

    /**
     * A boxed Long, so it stays null when no creation date has been assigned.
     */
    private Long createdDate;

	private boolean isLdapUser;
	
	private boolean isSamlUser;
	
	private String loginPasswordGenerationSalt;

	/**
	 * Package-private no-argument constructor; every field keeps its default (null, false or 0)
	 * except enabled, which is true.
	 */
	UserInfoDTO () {
	}	
	
	/**
	 * Sets only the username, so until names or an address are filled getDisplayLabel returns this
	 * value.
	 */
	public UserInfoDTO (String username) {
		this.username = username;
	}
	
	@JsonIgnore
	@Override
	public void acceptDisclaimer(IDisclaimerAcceptedDescriptor disclaimerAcceptedDescriptor) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void addGroup(IUserGroup group) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@JsonIgnore
	@Override
	public void addProperty(String key, String property) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@JsonIgnore
	@Override
	public void generatePublicKeyHash() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public int getAccountType() {
		return this.accountType;
	}

	@Override
	public String getAddress() {
		return this.address;
	}

	@Override
	public int getAssignedLicenseType() {
		return this.assignedLicenseType;
	}
	

	/**
	 * Throws even though getAssignedLicenseType returns the stored field.
	 */
	@Override
	public void setAssignedLicenseType(int assignedLicenseType) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public String getCompany() {
		return this.company;
	}

	@JsonIgnore
	@Override
	public String getCreatedBy () {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public Long getCreatedDate() {
		return this.createdDate;
	}

	@Override
	public long getCurrentLoginDate() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public ISubmitBox getDefaultSubmitBox() {
		return this.defaultSubmitBox;
	}

	/**
	 * Not an IUser override; it and its setter exist here only to reject the call.
	 */
	@JsonIgnore
	public int getDeletionReminderSent () {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@JsonIgnore
	public void setDeletionReminderSent(int deletionReminderSent) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	public String getDescription() {
		return this.description;
	}

	@JsonIgnore
	@Override
	public Set<IDisclaimerAcceptedDescriptor> getDisclaimerAcceptedDescriptors() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Needs both first and last name non-empty to combine them. Examples: "Ann" and "Lee" give
	 * "Ann Lee"; "Ann" with an empty last name falls through to the username; if the username is
	 * also null or empty, the address is returned, which may itself be null.
	 */
	@Override
	public String getDisplayLabel() {
		if(StringUtils.isNotEmpty(firstName) && StringUtils.isNotEmpty(lastName)){
			return firstName + " " + lastName;
		}
		else if (StringUtils.isNotEmpty(username)) {
			return username;
		}
		else
			return address;

	}

	/**
	 * Email and address are the same field here; setEmail throws, so the address cannot be changed
	 * through this method pair.
	 */
	@Override
	public String getEmail() {
		return this.address;
	}

	@Override
	public void setEmail(String email) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
		
	}

	@Override
	public String getFirstName() {
		return this.firstName;
	}

	@Override
	public long getForceNewPasswordDate() {
		return this.forceNewPasswordDate;
	}

	@Override
	public void setForceNewPasswordDate(long date) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@JsonIgnore
	@Override
	public Set<IUserGroup> getGroups() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@JsonIgnore
	public void setGroups(Set<IUserGroup> groups) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public String getInformalName() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public String getLanguage() {
		return this.language;
	}
	
	/**
	 * Not an IUser override; a plain setter specific to this DTO.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Uses the client-side message rather than the general one.
	 */
	@Override
	public long getLastCleanupReminderSent () {
		throw new UnsupportedOperationException(NOT_CLIENT_EXCEPTION);
	}
	
	@Override
	public void setLastCleanupReminderSent (long lastCleanupReminderSent) {
		throw new UnsupportedOperationException(NOT_CLIENT_EXCEPTION);		
	}
	
	@Override
	public long getLastEnabled() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public String getLastName() {
		return this.lastName;
	}

	/**
	 * Delegates, so getName and getDisplayLabel always return the same value.
	 */
	@Override
	public String getName() {
		return getDisplayLabel();
	}

	@JsonIgnore
	@Override
	public int getOldState() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void setOldState(final int oldState) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public String getPasswordHash() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@JsonIgnore
	@Override
	public void setPasswordHash(String passwordHash) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public String getPhone() {
		return this.phone;
	}

	@Override
	public String getPosition() {
		return this.position;
	}

	/**
	 * Every private-key, public-key and key-hash accessor below throws, because the DTO stores no
	 * key material.
	 */
	@JsonIgnore
	@Override
	public String getPrivateKey() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@JsonIgnore
	@Override
	public void setPrivateKey(String privateKey) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@JsonIgnore
	@Override
	public void updatePrivateKey(String privateKey) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@JsonIgnore
	@Override
	public Map<String, String> getProperties() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@JsonIgnore
	@Override
	public String getProperty(String propertyKey) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public Set<IPropertyProvider> getPropertyProviders(){
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@JsonIgnore
	@Override
	public String getPublicKey() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@JsonIgnore
	@Override
	public void setPublicKey(String publicKey) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);		
	}
	
	@JsonIgnore
	@Override
	public String getPublicKeyHash() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public String getPublicKeyLock() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void setPublicKeyLock(String publicKeyLock) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Always returns false, whatever the fields hold.
	 */
	@Override
	public boolean hasNotLoggedInYet() {
		return false;
	}

	@JsonIgnore
	@Override
	public Set<IRole> getRoles() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public String getSecuPassGenerationSalt() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void setSecuPassGenerationSalt(String salt) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void updateSecuPassGenerationSalt (String salt) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public String getSignature() {
		return this.signature;
	}
	
	/**
	 * !isNotEmpty means null or empty. With only the first name "Ann" set it returns "Ann"; with
	 * only the last name "Lee" it returns "Lee". When both or neither are set, it falls back to
	 * getDisplayLabel, which yields "Ann Lee", the username or the address.
	 */
	public String getSingleDisplayLabel(){
		if(StringUtils.isNotEmpty(firstName) && !StringUtils.isNotEmpty(lastName)){
			return firstName;
		}
		else if (!StringUtils.isNotEmpty(firstName) && StringUtils.isNotEmpty(lastName)) {
			return lastName;
		}
		else {
			return getDisplayLabel();
		}
	}

	@JsonIgnore
	@Override
	public int getState() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@JsonIgnore
	@Override
	public void setState(int newState) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@JsonIgnore
	public Long getStorageQuota() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	
	@JsonIgnore
	public Long getTransferQuota () {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	/**
	 * Returns the class literal rather than getClass(), so a subclass that does not override this
	 * still reports UserInfoDTO.
	 */
	@Override
	public Class<? extends IEntity> getType() {
		return UserInfoDTO.class;
	}

	@JsonIgnore
	@Override
	public String getUserType() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	@Override
	public String getUsername() {
		return this.username;
	}

	/**
	 * Because getDisplayLabel falls back to the username, this changes the label whenever the
	 * first or last name is empty.
	 */
	@Override
	public void setUsername(String username) {
		this.username = username;
		
	}
	
	@Override
	public Serializable getValue(String key) {
		throw new UnsupportedOperationException(NOT_CLIENT_EXCEPTION);
	}
	
	@JsonIgnore
	public boolean hasAcceptedCurrentLoginDisclaimer() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public boolean isPipEnabled() {
		return this.pipEnabled;
	}

	@Override
	public void setPipEnabled(boolean pipEnabled) {
		this.pipEnabled = pipEnabled;
		
	}

	@Override
	public boolean isAutomaticallyGenerated() {
		return this.automaticallyGenerated;
	}
	
	@Override
	public void setAutomaticallyGenerated(boolean automaticallyGenerated) {
		this.automaticallyGenerated = automaticallyGenerated;
	}

	@Override
	public boolean isCleanupReminderSent() {
		throw new UnsupportedOperationException(NOT_CLIENT_EXCEPTION);		
	}

	@Override
	public boolean isE2eEnabled() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void setE2eEnabled(boolean e2eEnabled) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Explicitly annotated so Jackson writes enabled through this getter and reads it back through
	 * setEnabled.
	 */
	@Override
	@JsonSerialize
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	@JsonDeserialize
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The is-prefixed getter and setLdapUser both map to the JSON property ldapUser; isSamlUser
	 * and setSamlUser pair the same way.
	 */
	@Override
	@JsonSerialize
	public boolean isLdapUser() {
		return isLdapUser;
	}

	public void setLdapUser(boolean isLdapUser) {
		this.isLdapUser = isLdapUser;
	}

	@JsonIgnore
	@Override
	public boolean isMemberOfRole(String roleName) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	@JsonSerialize
	public boolean isSamlUser() {
		return isSamlUser;
	}

	public void setSamlUser(boolean isSamlUser) {
		this.isSamlUser = isSamlUser;
	}
	
	@Override
	public boolean isSendEmails() {
		return this.sendEmails;
	}

	@Override
	public void setSendEmails(boolean sendEmails) {
		this.sendEmails = sendEmails;
	}

	@JsonIgnore
	@Override
	public boolean isSystemUser() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void overrideRoles(Set<IRole> roles) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Property writes through put use the client-side message, while removeProperty and
	 * addProperty use the general one.
	 */
	@Override
	public void put(String priorityPropertyKey, Serializable secondPropertyValue) {
		throw new UnsupportedOperationException(NOT_CLIENT_EXCEPTION);
	}

	@Override
	public void removeAllGroups() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Throws the client-side message, unlike addGroup and removeAllGroups, which throw the general
	 * one.
	 */
	@Override
	public void removeGroup(IUserGroup group) {
		throw new UnsupportedOperationException(NOT_CLIENT_EXCEPTION);		
	}
	
	@JsonIgnore
	@Override
	public void removeProperty(String priorityPropertyKey) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void resetEncryptionKeys() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void resetPublicKeyLock() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
	
	/**
	 * Not an IUser override; ignored by Jackson and rejects every call.
	 */
	@JsonIgnore
	public void setMustAcceptLoginDisclaimer(boolean mustAcceptDisclaimer) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}
}
