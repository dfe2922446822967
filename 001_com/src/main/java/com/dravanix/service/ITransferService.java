/*
 * Declares one abstract method, so @FunctionalInterface lets a lambda implement it; failure
 * surfaces as a checked TransferAuthorizationFailedException.
 */
package com.dravanix.service;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;

@FunctionalInterface
public interface ITransferService extends IService {

    void authorizeTransferTicket(String transferToken) throws TransferAuthorizationFailedException;

}
