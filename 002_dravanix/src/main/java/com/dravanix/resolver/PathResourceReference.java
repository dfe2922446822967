/*
 * Serializable reference holding just a path string, with a generated getter and constructor.
 */
package com.dravanix.resolver;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PathResourceReference implements IResourceReference {

  private static final long serialVersionUID = 8577721132863915882L;

  @Getter
  private final String path;
}
