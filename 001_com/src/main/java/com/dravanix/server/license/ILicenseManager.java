/*
 * Contract for the license manager bean. It adds to the license service operations queries on the
 * installed license, per-user license types, the trial period and its expiry, the number of
 * available licenses and module enablement.
 */
package com.dravanix.server.license;

import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.model.IUser;
import com.dravanix.service.ILicenseService;

import java.io.Serializable;
import java.util.List;

/**
 * Defines util methods for license management in the system.
 */
public interface ILicenseManager extends ILicenseService, Serializable {
    String ID = "licenseManager";

    void init();

    /**
     * LicenseUtil.getLicenseTypeReadable names the codes 0, 1 and 2; any other value reads as
     * unknown.
     */
    int findLicenseType(IUser user);

    void checkExpired() throws LicenseException;

    List<IUser> findAllTrialUsers();

    long getDateOfTrialPeriodExpiration();

    License getLicense();

    Long getRemainingTrialPeriod();

    String getLicenseInformationBody();

    String getLicenseStatus();

    long getTotalAvailableLicenses();

    Long getTrialPeriodActivationTime();

    boolean hasModuleEnabled(String name);

    boolean isLicenseTemporary();

    boolean isTrialPeriodHasBeenExpired();

    void releaseLicense(IUser user);

    void startTrialPeriod();
}
