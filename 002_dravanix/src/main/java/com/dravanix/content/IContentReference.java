package com.dravanix.content;

import java.io.Serializable;

/**
 * Reference to content held somewhere else (a local file, a storage slot), resolved to a stream or
 * a file by a {@link ContentReferenceResolver}.
 */
public interface IContentReference extends Serializable {

  /**
   * Length of the content in bytes, or -1 if unknown.
   */
  long getLength();

  /**
   * Releases the referenced content when it is no longer needed.
   */
  void dispose();

}
