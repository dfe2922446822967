package com.dravanix.content;

/**
 * A content reference cannot be resolved to its content.
 */
public class ContentReferenceException extends Exception {

  private static final long serialVersionUID = 2384617702348151106L;

  public ContentReferenceException(final String message) {
    super(message);
  }

  public ContentReferenceException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
