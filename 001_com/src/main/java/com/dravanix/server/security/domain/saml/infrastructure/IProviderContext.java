package com.dravanix.server.security.domain.saml.infrastructure;

import java.util.List;

/**
 * The user data an identity provider (an LDAP directory or a SAML identity provider) returned for
 * a login, read by the attribute and group mappings.
 */
public interface IProviderContext {

    /** The value of the attribute, or null when the provider did not return it. */
    String getStringAttribute(String attributeKey);

    /** The names of the groups the provider assigns to the user. */
    List<String> getGroups();
}
