/*
 * Typed JPA metamodel for SubmitBox, letting criteria queries refer to its attributes through
 * checked references; the persistence provider assigns the static fields at startup.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SubmitBox.class)
public abstract class SubmitBox_ extends com.dravanix.server.model.BaseEntity_ {

	/**
	 * Name strings, one per attribute, matching the field names in SubmitBox for string-based path
	 * lookups.
	 */
	public static final String RANDOM_URL_PART = "randomUrlPart";
	public static final String RECIPIENT_UUID = "recipientUuid";
	public static final String WELCOME_MESSAGE = "welcomeMessage";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String TITLE = "title";
	public static final String SUBMIT_BOX_QUOTA = "submitBoxQuota";
	public static final String ENABLED = "enabled";

	public static volatile SingularAttribute<SubmitBox, String> randomUrlPart;
	public static volatile SingularAttribute<SubmitBox, String> recipientUuid;
	public static volatile SingularAttribute<SubmitBox, String> welcomeMessage;
	public static volatile SingularAttribute<SubmitBox, String> name;
	public static volatile SingularAttribute<SubmitBox, String> description;
	public static volatile SingularAttribute<SubmitBox, String> title;
	public static volatile SingularAttribute<SubmitBox, Long> submitBoxQuota;
	/**
	 * Metamodel view of the entity itself, null until the persistence unit is initialized.
	 */
	public static volatile EntityType<SubmitBox> class_;
	/**
	 * Boxed Boolean, because metamodel attributes use reference types for the primitive enabled
	 * field.
	 */
	public static volatile SingularAttribute<SubmitBox, Boolean> enabled;

}
