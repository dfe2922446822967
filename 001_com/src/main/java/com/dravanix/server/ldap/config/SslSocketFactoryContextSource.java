/*
 * Context source whose authenticated connections use a simple bind and create their sockets
 * through DRAVANIXSslSocketFactory.
 */
package com.dravanix.server.ldap.config;

import com.dravanix.security.ssl.DRAVANIXSslSocketFactory;

import java.util.Hashtable;

import org.springframework.ldap.core.support.SimpleDirContextAuthenticationStrategy;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;

/**
 * Extension of {@link DefaultSpringSecurityContextSource} for dravanix
 */
final class SslSocketFactoryContextSource extends DefaultSpringSecurityContextSource {

    /**
     * Init {@link SslSocketFactoryContextSource} objects
     *
     * @param providerUrl ldap provider url
     */
    SslSocketFactoryContextSource(final String providerUrl) {
        super(providerUrl);
        // Simple authentication sends the principal and credentials to the server as given.
        setAuthenticationStrategy(new SimpleDirContextAuthenticationStrategy());
    }

    @Override
    protected Hashtable<String, Object> getAuthenticatedEnv(final String principal, final String credentials) {
        var env = super.getAuthenticatedEnv(principal, credentials);
        // JNDI property naming the socket factory class the LDAP provider uses. It is added to
        // every environment the superclass builds for a principal.
        env.put("java.naming.ldap.factory.socket", DRAVANIXSslSocketFactory.class.getName());
        return env;
    }
}
