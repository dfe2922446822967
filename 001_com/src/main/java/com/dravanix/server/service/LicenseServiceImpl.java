/*
 * Puts role checks on license operations and passes each call on to the license manager. Anonymous
 * callers may accept a disclaimer, administrators may read or switch the license, and user
 * administrators may ask whether a module is enabled. The manager and the DTO assembler arrive
 * through autowired setters. Method security denies those setters to every caller, so they cannot
 * be called through the secured proxy, while autowiring still sets them on the bean.
 */
package com.dravanix.server.service;

import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.model.IUser;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.model.User;
import com.dravanix.service.ILicenseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("licenseService")
public class LicenseServiceImpl extends BaseService implements ILicenseService {
    private ILicenseManager licenseManager;
    private DTOAssembler assembler;

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public void acceptDisclaimer(String disclaimerHash, IUser user, int disclaimerType, String disclaimerLanguage, String remoteAddress) {
        // The incoming IUser is mapped to the server's User model class because the manager's
        // acceptDisclaimer takes that class rather than the interface. The disclaimer hash, type,
        // language and remote address pass through unchanged.
        User lic_user = assembler.map(user, User.class);
        this.licenseManager.acceptDisclaimer(disclaimerHash, lic_user, disclaimerType, disclaimerLanguage, remoteAddress);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    public License getLicense() {
        return this.licenseManager.getLicense();
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public boolean isModuleEnabledInLicense(String moduleIdentifier) {
        return this.licenseManager.isModuleEnabledInLicense(moduleIdentifier);
    }

    @PreAuthorize("denyAll")
    @Autowired
    public void setAssembler(DTOAssembler assembler) {
        this.assembler = assembler;
    }

    @PreAuthorize("denyAll")
    @Autowired
    public void setLicenseManager(ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Override
    @PreAuthorize("hasRole('ROLE_ADMIN')")
    public License switchLicense(byte[] licenseBytes, boolean setAsActivLicense,
                                 boolean onlyLogErrorWhenUsersExceededLicense) throws LicenseException {
        // Returns whatever License the manager produces, and a LicenseException from the manager
        // reaches the caller unchanged.
        return this.licenseManager.switchLicense(licenseBytes, setAsActivLicense, false);
    }

}
