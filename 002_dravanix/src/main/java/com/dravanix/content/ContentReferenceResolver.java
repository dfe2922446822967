package com.dravanix.content;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Path;

/**
 * Resolves content references to their content.
 */
public interface ContentReferenceResolver extends Serializable {

  /**
   * Opens the referenced content. The caller has to close the stream.
   */
  InputStream resolveReference(IContentReference contentReference) throws ContentReferenceException;

  /**
   * Returns the local file that holds the referenced content.
   */
  Path resolveReferenceToFile(IContentReference contentReference) throws ContentReferenceException;

}
