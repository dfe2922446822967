/*
 * LicenseException that also records the actual and the maximum allowed number of shares, readable
 * through Lombok getters.
 */
package com.dravanix.exception;

import com.dravanix.license.LicenseException;

import lombok.Getter;

public class LicensedNumberOfSharesExceededException extends LicenseException {
	private static final long serialVersionUID = -7416823350035901081L;
	@Getter
	private final long actualNumberOfShares;
	@Getter
	private final long maxAllowedShares;

	/**
	 * Passes the fixed string "LICENSE_OK" as LicenseException's second argument, whatever the
	 * counts are.
	 */
	public LicensedNumberOfSharesExceededException(final long actualNumberOfShares, final long maxAllowedShares, final String message) {
		super(message, "LICENSE_OK");
		this.actualNumberOfShares = actualNumberOfShares;
		this.maxAllowedShares = maxAllowedShares;
	}

}
