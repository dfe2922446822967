/*
 * Exposes setup-wizard and license operations, each a direct call into the wizard manager guarded
 * by a method-security expression. Base URL and super-user changes pass only the wizard permission
 * check. Finalizing, reading or switching the license and saving config values also accept the
 * license-revalidation check as an alternative. The two status queries are open to anonymous
 * callers. The manager must have been injected through its setter before any call.
 */
package com.dravanix.server.service;

import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.server.manager.wizard.IWizardManager;
import com.dravanix.service.IWizardService;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("wizardService")
public class WizardServiceImpl extends BaseService implements IWizardService {
    private IWizardManager wizardManager;

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkMethod('accessWizardPermissionChecker')")
    public void changeBaseUrl(final String utf8BaseUrl) {
        this.wizardManager.changeBaseUrl(utf8BaseUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkMethod('accessWizardPermissionChecker') or checkMethod('accessLicenseRevalidationPermissionChecker')")
    public void finalizeWizard() {
        // Either permission check is enough here, because the two checks are joined with "or".
        this.wizardManager.finalizeWizard();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkMethod('accessWizardPermissionChecker') or checkMethod('accessLicenseRevalidationPermissionChecker')")
    public License getLicense() {
        return this.wizardManager.getLicense();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean isLicenseCompatible() {
        // Anonymous access lets callers learn license compatibility and wizard state before any
        // login exists.
        return this.wizardManager.isLicenseCompatible();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean isWizardFinished() {
        return this.wizardManager.isWizardFinished();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkMethod('accessWizardPermissionChecker') or checkMethod('accessLicenseRevalidationPermissionChecker')")
    public void saveConfigValue(final String name, final Serializable utf8Value) {
        // The name and the Serializable value are forwarded to the manager without conversion or
        // checks here.
        this.wizardManager.saveConfigValue(name, utf8Value);
    }

    /**
     * @param wizardManager the wizardManager to set
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setWizardManager(final IWizardManager wizardManager) {
        // denyAll refuses calls made through the security proxy; @Autowired sets the manager
        // during wiring.
        this.wizardManager = wizardManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkMethod('accessWizardPermissionChecker') or checkMethod('accessLicenseRevalidationPermissionChecker')")
    public void switchLicense(final byte[] licenseBytes, final boolean storeLicenseFile, final boolean onlyLogErrorWhenUsersExceededLicense) throws LicenseException {
        // The byte array and both flags are passed through unchanged, and any LicenseException
        // from the manager propagates to the caller as declared.
        this.wizardManager.switchLicense(licenseBytes, storeLicenseFile, onlyLogErrorWhenUsersExceededLicense);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkMethod('accessWizardPermissionChecker')")
    public void updateSuperUser(final String email, final String password) {
        // This needs the wizard check alone; the revalidation check that admits the license
        // methods does not admit this one.
        this.wizardManager.updateSuperUser(email, password);
    }
}
