/*
 * Gates Spring Security's LDAP bind authentication behind two checks and times the call.
 * authenticate first tests the enabled flag, then asks the ILdapManager whether LDAP is licensed.
 * If either check fails it returns null, which Spring's provider chain treats as not handled, so
 * the next provider is tried. Only when both checks pass does it delegate through
 * superAuthenticate to the parent and log the elapsed milliseconds for a non-null result.
 */
package com.dravanix.server.ldap;

import com.dravanix.server.authentication.auth.DRAVANIXAuthenticationProvider;
import com.dravanix.server.manager.ldap.ILdapManager;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.time.StopWatch;
import org.springframework.security.core.Authentication;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.authentication.LdapAuthenticator;
import org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

/**
 * An {@link AuthenticationProvider} implementation that uses an LDAP server to authenticate the user.
 */
@Log4j2
public class CustomLdapAuthenticationProvider extends LdapAuthenticationProvider implements DRAVANIXAuthenticationProvider {

    private final ILdapManager ldapManager;
    /**
     * Defaults to false, so every request is skipped until setEnabled(true) is called;
     * GenericLdapConfiguration sets it from the enabled config key.
     */
    @Setter
    private boolean enabled;

    public CustomLdapAuthenticationProvider(final LdapAuthenticator authenticator, final LdapAuthoritiesPopulator authoritiesPopulator,
                                            final UserDetailsContextMapper userDetailsContextMapper, final ILdapManager ldapManager) {
        super(authenticator, authoritiesPopulator);
        setUserDetailsContextMapper(userDetailsContextMapper);
        this.ldapManager = ldapManager;
    }

    @Override
    public Authentication authenticate(final Authentication authentication) {
        if (!this.enabled) {
            log.debug("LDAP authentication skipped, as LDAP authentication provider is not active.");
            return null;
        }

        if (!this.ldapManager.isLdapLicensed()) {
            log.warn("Skipping LDAP authentication. Module '{}' is not licensed.", "config.group.ldap");
            return null;
        } else {

            StopWatch watch = StopWatch.createStarted();
            // Exceptions thrown by the parent, such as those for rejected credentials, propagate
            // unchanged and are neither timed nor logged here.
            Authentication auth = superAuthenticate(authentication);
            watch.stop();
            if (auth != null) {
                log.debug("LDAP authentication '{}' has finished in {} ms", auth.getPrincipal(), watch.getTime());
            }
            return auth;
        }
    }

    protected Authentication superAuthenticate(final Authentication authentication) {
        return super.authenticate(authentication);
    }
}
