package com.dravanix.model;

/**
 * Grants a user access to an accessible by the access key encrypted with the user's public key.
 */
public interface IAccessDescriptor extends ICreationAware {

    String getUserUuid();

    String getAccessibleUuid();

    String getPublicKeyHash();

    String getAccessKey();

    void setAccessKey(String accessKey);
}
