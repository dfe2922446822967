/*
 * Adds an exception name to the server event log contract.
 */
package com.dravanix.model;

public interface IErrorEventLog extends IServerEventLog {

    String getExceptionName();
}
