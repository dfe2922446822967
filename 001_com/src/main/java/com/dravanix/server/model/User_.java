/*
 * Declares the JPA static metamodel for the User entity: one typed attribute per persistent User
 * field, plus a String constant with each attribute's name. The persistence provider fills the
 * volatile attribute fields when it starts, so type-checked Criteria queries can refer to User
 * fields through them. The string constants repeat the same names for APIs that take attribute
 * names as text. The class extends the metamodel of the base entity it builds on, so inherited
 * attributes come from there rather than being repeated here.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(User.class)
public abstract class User_ extends com.dravanix.server.model.BasePropertyAwareEntity_ {

	/**
	 * Static and volatile, so the value the provider writes at startup is seen by every thread;
	 * each stays unset until then.
	 */
	public static volatile SingularAttribute<User, String> lastName;
	public static volatile SingularAttribute<User, Long> lastLogin;
	public static volatile SingularAttribute<User, String> secuPassGenerationSalt;
	public static volatile SingularAttribute<User, String> signature;
	public static volatile SingularAttribute<User, Boolean> systemUser;
	public static volatile SingularAttribute<User, String> description;
	public static volatile SingularAttribute<User, String> language;
	public static volatile SingularAttribute<User, String> publicKeyLock;
	public static volatile SingularAttribute<User, String> publicKey;
	/**
	 * SetAttribute marks a collection-valued field, which Criteria queries reach with a join
	 * instead of a plain path.
	 */
	public static volatile SetAttribute<User, DisclaimerAcceptedDescriptor> disclaimerAcceptedDescriptors;
	public static volatile SingularAttribute<User, String> passwordHash;
	public static volatile SingularAttribute<User, Boolean> enabled;
	public static volatile SingularAttribute<User, Boolean> superUser;
	public static volatile SingularAttribute<User, Long> lastCleanupReminderSent;
	public static volatile SingularAttribute<User, Boolean> tfaObligated;
	public static volatile SingularAttribute<User, Boolean> pipEnabled;
	public static volatile SingularAttribute<User, Long> lastEnabled;
	public static volatile SingularAttribute<User, Boolean> isSamlUser;
	public static volatile SingularAttribute<User, Boolean> automaticallyGenerated;
	public static volatile SingularAttribute<User, String> company;
	public static volatile SingularAttribute<User, Integer> state;
	/**
	 * Describes the User entity type as a whole, not a single field.
	 */
	public static volatile EntityType<User> class_;
	public static volatile SingularAttribute<User, Long> forceNewPasswordDate;
	public static volatile SingularAttribute<User, Long> currentLoginDate;
	public static volatile SingularAttribute<User, Boolean> isLdapUser;
	public static volatile SingularAttribute<User, String> address;
	public static volatile SingularAttribute<User, Boolean> sendEmails;
	public static volatile SingularAttribute<User, Integer> accountType;
	/**
	 * Links users to the UserGroup entity, so queries can join from a user to its groups.
	 */
	public static volatile SetAttribute<User, UserGroup> groups;
	public static volatile SingularAttribute<User, String> publicKeyHash;
	/**
	 * Single-valued reference to another entity, so a Criteria query can navigate or join through
	 * it.
	 */
	public static volatile SingularAttribute<User, SubmitBox> defaultSubmitBox;
	public static volatile SingularAttribute<User, String> firstName;
	public static volatile SingularAttribute<User, String> privateKey;
	public static volatile SingularAttribute<User, Long> createdDate;
	public static volatile SingularAttribute<User, Integer> assignedLicenseType;
	public static volatile SingularAttribute<User, String> phone;
	public static volatile SingularAttribute<User, String> createdBy;
	public static volatile SingularAttribute<User, String> position;
	public static volatile SingularAttribute<User, String> username;
	public static volatile SingularAttribute<User, Boolean> e2eEnabled;

	/**
	 * Each constant must spell exactly the name of its matching attribute field; a mismatch makes
	 * name-based lookups fail at run time rather than at compile time.
	 */
	public static final String LAST_NAME = "lastName";
	public static final String LAST_LOGIN = "lastLogin";
	public static final String SECU_PASS_GENERATION_SALT = "secuPassGenerationSalt";
	public static final String SIGNATURE = "signature";
	public static final String SYSTEM_USER = "systemUser";
	public static final String DESCRIPTION = "description";
	public static final String LANGUAGE = "language";
	public static final String PUBLIC_KEY_LOCK = "publicKeyLock";
	public static final String PUBLIC_KEY = "publicKey";
	public static final String DISCLAIMER_ACCEPTED_DESCRIPTORS = "disclaimerAcceptedDescriptors";
	public static final String PASSWORD_HASH = "passwordHash";
	public static final String ENABLED = "enabled";
	public static final String SUPER_USER = "superUser";
	public static final String LAST_CLEANUP_REMINDER_SENT = "lastCleanupReminderSent";
	public static final String TFA_OBLIGATED = "tfaObligated";
	public static final String PIP_ENABLED = "pipEnabled";
	public static final String LAST_ENABLED = "lastEnabled";
	public static final String IS_SAML_USER = "isSamlUser";
	public static final String AUTOMATICALLY_GENERATED = "automaticallyGenerated";
	public static final String COMPANY = "company";
	public static final String STATE = "state";
	public static final String FORCE_NEW_PASSWORD_DATE = "forceNewPasswordDate";
	public static final String CURRENT_LOGIN_DATE = "currentLoginDate";
	public static final String IS_LDAP_USER = "isLdapUser";
	public static final String ADDRESS = "address";
	public static final String SEND_EMAILS = "sendEmails";
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String GROUPS = "groups";
	public static final String PUBLIC_KEY_HASH = "publicKeyHash";
	public static final String DEFAULT_SUBMIT_BOX = "defaultSubmitBox";
	public static final String FIRST_NAME = "firstName";
	public static final String PRIVATE_KEY = "privateKey";
	public static final String CREATED_DATE = "createdDate";
	public static final String ASSIGNED_LICENSE_TYPE = "assignedLicenseType";
	public static final String PHONE = "phone";
	public static final String CREATED_BY = "createdBy";
	public static final String POSITION = "position";
	public static final String USERNAME = "username";
	/**
	 * Last attribute name constant; any new User field needs both an attribute above and a
	 * constant here.
	 */
	public static final String E2E_ENABLED = "e2eEnabled";

}
