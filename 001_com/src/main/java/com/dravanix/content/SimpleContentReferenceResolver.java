/*
 * Turns a content reference into readable data from the local file system, registered as the bean
 * "contentReferenceResolver". resolveReference gets its path from resolveReferenceToFile and then
 * opens it, so both methods accept the same references and fail the same way.
 */
package com.dravanix.content;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.stereotype.Component;

@Component("contentReferenceResolver")
public class SimpleContentReferenceResolver implements ContentReferenceResolver {

  private static final long serialVersionUID = -7988822185295351247L;

  @Override
  public InputStream resolveReference(IContentReference iContentReference) throws ContentReferenceException {
    Path path =resolveReferenceToFile(iContentReference);
    try {
      // The returned stream is open on the file; the caller owns it and must close it.
      return Files.newInputStream(path);
    } catch (IOException e) {
      throw new ContentReferenceException("can not resolve content reference: " + iContentReference , e);
    }
  }

  @Override
  public Path resolveReferenceToFile(IContentReference iContentReference) throws ContentReferenceException {
    // Only FileContentReference is handled; every other reference type ends in a
    // ContentReferenceException rather than a null result.
    if (iContentReference instanceof FileContentReference) {
      Path path = ((FileContentReference) iContentReference).createFile();
      if (Files.notExists(path)) {
        throw new ContentReferenceException("Could not resolve content reference '" + iContentReference + "': There is no local file '" + path + "'!");
      }
      return path;
    } else {
      throw new ContentReferenceException("Cannot resolve reference of type '" + iContentReference.getClass().getName() + "': Content reference type is not supported by this resolver.");
    }
  }
}
