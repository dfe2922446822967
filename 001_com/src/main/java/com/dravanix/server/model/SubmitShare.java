package com.dravanix.server.model;

import com.dravanix.model.ISubmitShare;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

/**
 * SubmitShare entity.
 * 
 */
@Entity
@DiscriminatorValue(value = "5")
public class SubmitShare extends DeliveryShare implements ISubmitShare {
	/**
	 * The discriminator value "5" and TYPE_SUBMITSHARE must stay equal.
	 */
	private static final long serialVersionUID = -5508144070743220242L;
	/** Value of discriminator column to identify a Submit share */
	public static final int TYPE_SUBMITSHARE = 5;

	/**
	 * Hibernate only constructor.
	 */
	SubmitShare() {
		super();
	}
	
	/**
	 * Creates a submit share with security level 10 (see constructor with 3 arguments)
	 * 
	 * @param shareName Name of the share
	 * @param expirationPeriod Expiration period of the share
	 */
	public SubmitShare(final String shareName, final long expirationPeriod) {
		// Defaults to security level 10.
		this(shareName, 10, expirationPeriod);
	}
	
	/**
	 * Creates a submit share.
	 * 
	 * @param shareName Name of the share
	 * @param securityLevel Security level (only 10 and 30 are supported)
	 * @param expirationPeriod Expiration period of the share
	 */
	public SubmitShare(final String shareName, final int securityLevel, final long expirationPeriod) {
		super(shareName, securityLevel, expirationPeriod);
		// This check runs only after the superclass constructor, so super receives any level
		// before 10 or 30 is enforced.
		if (!(securityLevel == 10 || securityLevel == 30)) {
			throw new IllegalArgumentException("Given security level '" + securityLevel + "' not supported!");
		}
	}
	
}
