/*
 * Serves the setup wizard by handing each step to one of four injected managers. Writes go through
 * saveConfigValue to the config manager, while license and wizard state are read from the
 * management and license managers. The managers arrive through the qualified @Autowired setters,
 * so every method needs a bean wired by Spring. Each method that changes state runs in a
 * transaction.
 */
package com.dravanix.server.manager.wizard;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.license.License;
import com.dravanix.license.LicenseException;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.management.IManagementManager;
import com.dravanix.server.manager.security.ISecurityManager;

import java.io.Serializable;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is the default implementation of the wizard manager. It wraps other services and stores the configuration.
 * 
 */
@Log4j2
@Component("wizardManager")
public class WizardManagerImpl implements IWizardManager {

    /**
     * Used only by updateSuperUser.
     */
    private ISecurityManager securityManager;

    private IManagementManager managementManager;

    /**
     * Backs both getLicense and switchLicense.
     */
    private ILicenseManager licenseManager;

    /**
     * The single store for wizard settings; changeBaseUrl and finalizeWizard reach it through
     * saveConfigValue.
     */
    private IConfigManager configManager;

    @Override
    @Transactional
    public void changeBaseUrl(String baseUrl) {
        // This call goes straight to this object rather than through the Spring proxy, so it joins
        // the transaction already opened for changeBaseUrl.
        saveConfigValue("dravanix.base.url", baseUrl);
        // Logged only after the save returns, so a failing save leaves no success entry.
        log.info("Base URL changed to '{}'", baseUrl);
    }

    @Override
    @Transactional
    public void finalizeWizard() {
        // Stores Boolean true under "dravanix.wizard.finished". isWizardFinished asks the management
        // manager and does not read this value back here.
        saveConfigValue("dravanix.wizard.finished", true);
        log.info("Wizard finished successfully");
    }

    @Override
    public License getLicense() {
        return licenseManager.getLicense();
    }

    @Override
    public boolean isLicenseCompatible() {
        return managementManager.isLicenseCompatible();
    }

    @Override
    public boolean isWizardFinished() {
        return managementManager.isWizardFinished();
    }

    @Override
    @Transactional
    public void saveConfigValue(String propertyName, Serializable value) {
        configManager.saveValue(propertyName, value);
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setLicenseManager(@Qualifier("licenseManager") ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Autowired
    public void setManagementManager(@Qualifier("managementManager") IManagementManager managementManager) {
        this.managementManager = managementManager;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Override
    @Transactional
    public void switchLicense(byte[] licenseBytes, boolean store, boolean onlyLogErrorWhenUsersExceededLicense)
            throws LicenseException {
        // The three arguments pass through unchanged, and a LicenseException reaches the caller as
        // is.
        licenseManager.switchLicense(licenseBytes, store, onlyLogErrorWhenUsersExceededLicense);
    }

    @Override
    @Transactional
    public void updateSuperUser(String emailAddress, String password) {
        // The email and password go straight to the security manager.
        securityManager.updateSuperUser(emailAddress, password);
    }
}
