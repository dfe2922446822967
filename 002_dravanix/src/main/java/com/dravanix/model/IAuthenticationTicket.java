package com.dravanix.model;

import java.util.Set;

/**
 * Authenticates a user for a limited time with the granted roles.
 */
public interface IAuthenticationTicket extends IEntity {

    String getUserUuid();

    String getAuthenticationKey();

    long getExpirationTimestamp();

    Set<String> getGrantedRoles();
}
