package com.dravanix.resolver;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Resource reference to a file on the harddisk
 *
 */
@ToString
@RequiredArgsConstructor
public class FileResourceReference implements IResourceReference {

  private static final long serialVersionUID = -5657749417803142010L;

  /**
   * The path is used as given; FileResourceResolver also accepts a classpath:/ prefix here.
   */
  @Getter
  private final String path;

}
