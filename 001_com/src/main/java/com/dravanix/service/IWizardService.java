/*
 * Declares setup-wizard operations: base URL change, finish state, config values, super-user
 * update and license handling.
 */
package com.dravanix.service;

import com.dravanix.license.License;
import com.dravanix.license.LicenseException;

import java.io.Serializable;

public interface IWizardService extends IService {

    void changeBaseUrl(String url);

    void finalizeWizard();

    License getLicense();

    boolean isLicenseCompatible();

    boolean isWizardFinished();

    void saveConfigValue(String key, Serializable value);

    /**
     * Takes the license as raw bytes with two flags and can throw the checked LicenseException.
     */
    void switchLicense(byte[] licenseFile, boolean wizard, boolean replacement) throws LicenseException;

    void updateSuperUser(String username, String hashedPassword);

}
