/*
 * Read-only view of a user's identity, session and remote address.
 */
package com.dravanix.server.model;

public interface IUserDescriptor {

    public String getDisplayName();

    public Long getId();

    public String getRemoteAddress();

    public String getSessionId();

    public String getUsername();

    public String getUuid();

}
