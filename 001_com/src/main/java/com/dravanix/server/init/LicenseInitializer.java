/*
 * Starts the license manager through init(), which carries @PostConstruct and so also runs when
 * Spring creates this bean, after the setter below has injected the manager; enabled() keeps the
 * interface default of true.
 */
package com.dravanix.server.init;

import com.dravanix.server.license.ILicenseManager;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Order(4)
@Component("licenseInitializer")
public class LicenseInitializer implements IStartupInitializer {

    private ILicenseManager licenseManager;

    @Override
    @PostConstruct
    public void init() {
        licenseManager.init();
    }

    @Autowired
    public void setLicenseManager(@Qualifier("licenseManager") ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

}
