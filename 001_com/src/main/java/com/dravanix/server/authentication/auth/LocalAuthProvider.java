/*
 * Logs in local users by letting the inherited DaoAuthenticationProvider load the user through the
 * "securityManager" UserDetailsService and check the password with the injected encoder, and then
 * enforcing the installation license. Users flagged as LDAP or SAML, and authentications that
 * yield no IUser, are passed over by returning null. A failed license check throws
 * LicenseAuthenticationException, which aborts the login.
 */
package com.dravanix.server.authentication.auth;

import com.dravanix.model.IUser;
import com.dravanix.server.authentication.exception.aborting.LicenseAuthenticationException;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.security.AuthenticationHelper;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * Authenticates local users via the DaoAuthenticationProvider and checks the license afterwards.
 * LDAP and SAML users are not handled here.
 */
@Log4j2
@Component("localAuthProvider")
@Order(2)
public class LocalAuthProvider extends DaoAuthenticationProvider implements DRAVANIXAuthenticationProvider {

    private final ILicenseManager licenseManager;

    public LocalAuthProvider(final PasswordEncoder passwordEncoder,
                             @Qualifier("securityManager") final UserDetailsService userDetailsService,
                             final ILicenseManager licenseManager) {
        // Both collaborators must be set before the first authenticate call, because the inherited
        // user lookup and password check depend on them.
        this.setPasswordEncoder(passwordEncoder);
        this.setUserDetailsService(userDetailsService);
        this.licenseManager = licenseManager;
    }

    @Override
    public Authentication authenticate(final Authentication authenticationRequest) {
        // Throws for unknown users or wrong passwords, so the license check below runs only for
        // credentials that have already passed.
        final Authentication authentication = super.authenticate(authenticationRequest);
        final IUser userFromAuthentication = AuthenticationHelper.getUserFromAuthentication(authentication);
        // Spring Security's ProviderManager reads a null result as "not handled" and moves on to
        // the next provider.
        if (userFromAuthentication == null || userFromAuthentication.isLdapUser() || userFromAuthentication.isSamlUser()) {
            // not a local user, so this provider does not handle the authentication
            return null;
        }
        this.checkLicense(userFromAuthentication);
        return authentication;
    }

    private void checkLicense(final IUser user) {
        // StringUtils.equals is null-safe, so a null status counts as not OK and fails the login
        // like any other state.
        if (!StringUtils.equals(this.licenseManager.getLicenseStatus(), "LICENSE_OK")) {
            throw new LicenseAuthenticationException("Login failed: No valid license, since license manager is in state '" + this.licenseManager.getLicenseStatus() + "'!");
        }
        // license type 1 is the trial user
        if (user.getAssignedLicenseType() == 1 && this.licenseManager.getTrialPeriodActivationTime() == 0) {
            // An activation time of 0 is read as a trial that has not started. This runs before
            // the expiry check, so a newly started period is tested at once.
            this.licenseManager.startTrialPeriod();
            log.info("Starting trial period for installation id '{}'", this.licenseManager.getLicense().getInstallationId());
        }
        if (user.getAssignedLicenseType() == 1 && this.licenseManager.isTrialPeriodHasBeenExpired()) {
            throw new LicenseAuthenticationException("Login failed: User is trial user but trial period has been expired.");
        }
    }

}
