package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

/**
 * Static metamodel for {@link DisclaimerAcceptedDescriptor}
 * 
 * @see com.dravanix.server.model.BaseEntity_
 */
@StaticMetamodel(DisclaimerAcceptedDescriptor.class)
public abstract class DisclaimerAcceptedDescriptor_ extends BaseEntity_ {

	/** Name of {@link #disclaimerHash}. */
	public static final String DISCLAIMER_HASH = "disclaimerHash";
	/** Name of {@link #acceptedDisclaimerType}. */
	public static final String ACCEPTED_DISCLAIMER_TYPE = "acceptedDisclaimerType";
	/** Name of {@link #dateAccepted}. */
	public static final String DATE_ACCEPTED = "dateAccepted";
	/** Name of {@link #language}. */
	public static final String LANGUAGE = "language";
	/** Name of {@link #licenseHash}. */
	public static final String LICENSE_HASH = "licenseHash";
	/** Name of {@link #remoteAddress}. */
	public static final String REMOTE_ADDRESS = "remoteAddress";

	/**
	 * Attribute {@code disclaimerHash} for {@link DisclaimerAcceptedDescriptor}.
	 * 
	 * @see #DISCLAIMER_HASH
	 * @see com.dravanix.server.model.DisclaimerAcceptedDescriptor#disclaimerHash
	 */
	public static volatile SingularAttribute<DisclaimerAcceptedDescriptor, String> disclaimerHash;
	/**
	 * Attribute {@code acceptedDisclaimerType} for {@link DisclaimerAcceptedDescriptor}.
	 * 
	 * @see #ACCEPTED_DISCLAIMER_TYPE
	 * @see com.dravanix.server.model.DisclaimerAcceptedDescriptor#acceptedDisclaimerType
	 */
	public static volatile SingularAttribute<DisclaimerAcceptedDescriptor, Integer> acceptedDisclaimerType;
	/**
	 * Attribute {@code dateAccepted} for {@link DisclaimerAcceptedDescriptor}.
	 * 
	 * @see #DATE_ACCEPTED
	 * @see com.dravanix.server.model.DisclaimerAcceptedDescriptor#dateAccepted
	 */
	public static volatile SingularAttribute<DisclaimerAcceptedDescriptor, Date> dateAccepted;
	/**
	 * Attribute {@code language} for {@link DisclaimerAcceptedDescriptor}.
	 * 
	 * @see #LANGUAGE
	 * @see com.dravanix.server.model.DisclaimerAcceptedDescriptor#language
	 */
	public static volatile SingularAttribute<DisclaimerAcceptedDescriptor, String> language;
	/**
	 * Attribute {@code licenseHash} for {@link DisclaimerAcceptedDescriptor}.
	 * 
	 * @see #LICENSE_HASH
	 * @see com.dravanix.server.model.DisclaimerAcceptedDescriptor#licenseHash
	 */
	public static volatile SingularAttribute<DisclaimerAcceptedDescriptor, String> licenseHash;
	/**
	 * Attribute {@code class} for {@link DisclaimerAcceptedDescriptor}.
	 * 
	 * @see com.dravanix.server.model.DisclaimerAcceptedDescriptor
	 */
	public static volatile EntityType<DisclaimerAcceptedDescriptor> class_;
	/**
	 * Attribute {@code remoteAddress} for {@link DisclaimerAcceptedDescriptor}.
	 * 
	 * @see #REMOTE_ADDRESS
	 * @see com.dravanix.server.model.DisclaimerAcceptedDescriptor#remoteAddress
	 */
	public static volatile SingularAttribute<DisclaimerAcceptedDescriptor, String> remoteAddress;
}
