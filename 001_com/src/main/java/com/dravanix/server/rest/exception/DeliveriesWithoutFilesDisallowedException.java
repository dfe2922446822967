/*
 * Unchecked exception carrying a message and optionally a cause, for a delivery without files.
 */
package com.dravanix.server.rest.exception;

public class DeliveriesWithoutFilesDisallowedException extends RuntimeException {
  public DeliveriesWithoutFilesDisallowedException(
      String msg, Throwable cause) {
    super(msg, cause);
  }

  public DeliveriesWithoutFilesDisallowedException(String msg) {
    super(msg);
  }
}
