package com.dravanix.content;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.Getter;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

/**
 * Reference to content in a local file. The path is kept as given; a relative path resolves
 * against the working directory when the file is read.
 */
@ToString
@Log4j2
public class FileContentReference implements IContentReference {

  private static final long serialVersionUID = 6402219913311618460L;

  /**
   * Kept as string, because a path is not serializable.
   */
  private final String file;

  /**
   * Size of the file when the reference was made, or -1 if the file did not exist then.
   */
  @Getter
  private final long length;

  /**
   * The file need not exist; its size is read only if it does.
   *
   * @throws IOException if the size of the existing file cannot be read
   */
  public FileContentReference(Path file) throws IOException {
    this.file = file.toString();
    this.length = Files.exists(file) ? Files.size(file) : -1L;
  }

  /**
   * Refers to the same file as the given reference.
   */
  public FileContentReference(FileContentReference ref) {
    this.file = ref.file;
    this.length = ref.length;
  }

  /**
   * Creates the path of the referenced file; the file itself is not touched.
   */
  public Path createFile() {
    return Paths.get(file);
  }

  /**
   * Deletes the referenced file, if it exists. A file that cannot be deleted is only logged.
   */
  @Override
  public void dispose() {
    try {
      Files.deleteIfExists(createFile());
    } catch (IOException e) {
      log.warn("Could not delete file '{}'", file, e);
    }
  }

}
