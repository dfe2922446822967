/*
 * Authenticates Kerberos SSO requests by matching the Windows principal to an application user
 * stored in LDAP. authenticate strips the domain from the principal's name, looks the user up
 * through ILdapManager, and wraps the user it finds in an authenticated
 * KerberosAuthenticationToken that carries the original details. Each lookup failure is logged and
 * turns into a null result, which under Spring's AuthenticationProvider contract means this
 * provider gives no decision. supports accepts KerberosAuthenticationToken and its subclasses.
 */
package com.dravanix.security.kerberos;

import com.dravanix.model.IUser;
import com.dravanix.server.authentication.auth.DRAVANIXAuthenticationProvider;
import com.dravanix.server.manager.ldap.ILdapManager;
import com.dravanix.server.model.User;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

import waffle.servlet.WindowsPrincipal;

@Log4j2
@AllArgsConstructor
public class KerberosAuthenticationProvider implements DRAVANIXAuthenticationProvider {

    private final ILdapManager ldapManager;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The cast expects the unauthenticated token built by the SSO filter, whose principal is a
        // WindowsPrincipal. Any other principal type throws ClassCastException.
        WindowsPrincipal principal = (WindowsPrincipal) authentication.getPrincipal();

        return retrieveUserFromLdap(principal)
                .map(u -> new KerberosAuthenticationToken(u, authentication.getDetails()))
                .orElse(null);
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return KerberosAuthenticationToken.class.isAssignableFrom(authentication);
    }

    private Optional<User> retrieveUserFromLdap(WindowsPrincipal principal) {
        Optional<User> oUser = Optional.empty();

        String userName = extractUsernameFromActiveDirectoryName(principal.getName());

        if (userName == null) {
            log.error("Username is null! Aborting Kerberos SSO.");
            return oUser;
        }

        try {
            IUser user = ldapManager.mapUserFromLdap(userName);
            log.debug("Kerberos SSO: Found user! Name: {}!", user.getUsername());
            // The cast requires the LDAP manager to return the User implementation.
            oUser = Optional.of((User) user);
        } catch (UsernameNotFoundException e) {
            log.error("Kerberos SSO: No user with username {} with email in LDAP found for SSO!", userName);
        } catch (AuthenticationServiceException e) {
            log.error("Kerberos SSO: User {} does not have mail address defined in LDAP.", userName);
        } catch (Exception e) {
            log.error("Kerberos SSO: Unknown error in SSO has occurred. Is your LDAP configured correctly?");
        }

        return oUser;
    }

    //In order to get only the username
    private String extractUsernameFromActiveDirectoryName(String ldapName) {
        log.debug("Trying to split {}", ldapName);

        if (ldapName.contains("\\")) {
            return StringUtils.split(ldapName, "\\")[1];
        } else {
            log.error("Could not split LDAP User name!");
            return null;
        }
    }
}
