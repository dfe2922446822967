package com.dravanix.server.security.domain.saml.infrastructure;

import com.dravanix.server.model.User;

/**
 * Finds or creates the account that belongs to the user data of an identity provider and updates
 * it from that data.
 */
public interface IUserContextResolver {

    User resolve(IProviderContext providerContext);
}
