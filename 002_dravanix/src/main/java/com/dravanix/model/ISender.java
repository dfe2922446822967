package com.dravanix.model;

/**
 * Sender of a delivery or a download.
 */
public interface ISender extends ITransferEndpoint {
}
