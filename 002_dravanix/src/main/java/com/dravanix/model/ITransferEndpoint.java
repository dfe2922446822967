package com.dravanix.model;

/**
 * One end of a transfer: a sender or a recipient.
 */
public interface ITransferEndpoint extends IEntity {

    String getAddress();

    String getName();
}
