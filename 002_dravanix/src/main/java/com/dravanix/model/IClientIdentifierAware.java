package com.dravanix.model;

/**
 * An object that knows the identifier of the client that created it.
 */
public interface IClientIdentifierAware {

    String getClientIdentifier();

    void setClientIdentifier(String clientIdentifier);
}
