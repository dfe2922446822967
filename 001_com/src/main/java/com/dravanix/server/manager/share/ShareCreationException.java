/*
 * Unchecked exception carrying a message and cause, so code that throws it needs no throws clause.
 */
package com.dravanix.server.manager.share;

public class ShareCreationException extends RuntimeException {
   public ShareCreationException(String message, Throwable cause) {
      super(message, cause);
   }
}
