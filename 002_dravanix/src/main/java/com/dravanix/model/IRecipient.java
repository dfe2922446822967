package com.dravanix.model;

/**
 * Receiver of a delivery or an upload.
 */
public interface IRecipient extends ITransferEndpoint {

    void generatePublicKeyHash();

    String getPublicKey();

    String getPublicKeyHash();

    String getPublicKeyLock();
}
