/*
 * Authentication token for a Kerberos SSO login, with two states. The constructor that takes a
 * Waffle WindowsAuthenticationToken keeps the Windows principal and marks the token
 * unauthenticated. The constructor that takes a User keeps the user and marks it authenticated.
 * getPrincipal chooses between the two fields using the authenticated flag, and the token never
 * holds credentials.
 */
package com.dravanix.security.kerberos;

import com.dravanix.server.model.User;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.AuthenticatedPrincipal;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

import waffle.servlet.WindowsPrincipal;
import waffle.spring.WindowsAuthenticationToken;

public class KerberosAuthenticationToken extends AbstractAuthenticationToken {
    private AuthenticatedPrincipal authenticatedPrincipal = null;

    private WindowsPrincipal unauthenticatedPrincipal = null;

    public KerberosAuthenticationToken(WindowsAuthenticationToken token, WebAuthenticationDetails details) {
        // The authorities are taken from the Waffle token, so they are already present before the
        // provider replaces this token with one built from the LDAP user.
        super(token.getAuthorities());
        this.unauthenticatedPrincipal = (WindowsPrincipal) token.getPrincipal();
        super.setDetails(details);
        setAuthenticated(false);
    }

    public KerberosAuthenticationToken(User user, Object details) {
        super(user.getAuthorities());
        this.authenticatedPrincipal = user;
        super.setDetails(details);
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    /**
     * @return <code>AuthenticatedPrincipal</code> field when authenticated, otherwise the
     * {@link WindowsPrincipal} field
     */
    public Object getPrincipal() {
        if (this.isAuthenticated()) {
            return this.authenticatedPrincipal;
        } else {
            return this.unauthenticatedPrincipal;
        }
    }
}
