/*
 * Exposes the current license and per-module enablement checks. It also switches the license from
 * uploaded bytes and records a user's disclaimer acceptance with version, IP address and user
 * agent.
 */
package com.dravanix.service;

import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.model.IUser;

public interface ILicenseService extends IService {

	void acceptDisclaimer(String disclaimerType, IUser loggedInUser, int disclaimerVersion, String ipAddress, String userAgent);
	
	License getLicense();

	boolean isModuleEnabledInLicense(String moduleName);

	License switchLicense(byte[] multipartLicense, boolean licenseCompatible, boolean overwriteLicenseFile)
				throws LicenseException;

}
