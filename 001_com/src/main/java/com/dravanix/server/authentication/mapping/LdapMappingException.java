/*
 * Authentication exception raised for LDAP mapping failures, carrying only a message.
 */
package com.dravanix.server.authentication.mapping;

import org.springframework.security.core.AuthenticationException;

@SuppressWarnings("java:S2166")
public class LdapMappingException extends AuthenticationException {

    public LdapMappingException(String msg) {
        super(msg);
    }
}
