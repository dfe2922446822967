package com.dravanix.rest;

/**
 * Path and properties for the rest api url
 * 
 *
 */
public interface RestApiConstants {

  public static final String PARAM_FILES = "files";

  public static final String PARAM_CONTENT_LENGTH = "contentLength";

  /**
   * 5 * 1024 * 1024 = 5,242,880 bytes, computed in int arithmetic and then widened to long.
   */
  public static final long   SEGMENT_SIZE = 5 * 1024 * 1024; // 5 MB
}
