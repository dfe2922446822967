/*
 * Resource backed by one file system path, created by FileResourceResolver for each resolved
 * reference. Existence, size, streams and timestamps all go straight to java.nio Files on the
 * current path. Renaming with setName redirects every later call to a new path, and dispose
 * deletes the file itself.
 */
package com.dravanix.resolver;

import com.dravanix.util.HashUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class FileResource extends BaseResource {

  /**
   * Not final, because setName replaces it; every other method reads the current value at call
   * time.
   */
  private Path file;

  public FileResource(Path file) {
    this.file = file;
    log.debug("Creating file resource for {}", file);
  }

  @Override
  public void dispose() {
    // Deleting a missing file is not an error, but any other delete failure becomes an unchecked
    // IllegalStateException.
    try {
      Files.deleteIfExists(file);
    } catch (IOException e) {
      throw new IllegalStateException("Could not delete [" + file + "]!", e);
    }
  }

  @Override
  public boolean exists() {
    return Files.exists(file);
  }

  @Override
  public String getAbsolutePath() {
    return file.toAbsolutePath().toString();
  }

  @Override
  public String getFingerprint() {
    // The MD5 hash of the file's content is computed by HashUtil on each call.
    return HashUtil.createHash(file, "MD5");
  }

  @Override
  public long getLength() {
    try {
      return Files.size(file);
    } catch (IOException e) {
      log.error("Can not determine length of file resource {}", file, e);
    }
    // On a read error this returns 0, not the -1 that BaseResource uses for unknown, so callers
    // cannot tell an empty file from a failed lookup.
    return 0;
  }

  @Override
  public String getName() {
    return file.toFile().getName();
  }

  public void setName(String name) {
    // Only the path changes to a sibling with the new name; the file on disk is not moved or
    // renamed.
    file = (new File(file.toFile().getParentFile(), name)).toPath();
  }

  @Override
  public String getSystemId() {
    return getAbsolutePath();
  }

  @Override
  public InputStream openInputStream() throws IOException {
    if (exists()) {
      return Files.newInputStream(file, StandardOpenOption.READ);
    }
    log.error("Can not open file {}, because it does not exist.", getAbsolutePath());
    // A missing file gives null instead of an exception, so callers must check for null before
    // reading.
    return null;
  }

  @Override
  public OutputStream openOutputStream() throws IOException {
    // Files.newOutputStream with no options creates the file or truncates an existing one.
    return Files.newOutputStream(file);
  }

  public void setLastModified(long timestamp) {

    // Negative timestamps are clamped to the epoch, for example -5000 becomes 0.
    var fileTime = FileTime.fromMillis(Math.max(0, timestamp));
    try {
      Files.setLastModifiedTime(file, fileTime);
      log.info("Set last modified for {} to {}", file, fileTime);
    } catch (IOException e) {
      log.error("Failed to set last modified timestamp {} on file {}", timestamp, getAbsolutePath(), e);
    }

  }

  public long getUsableSpace() throws IOException {
    return Files.getFileStore(file).getUsableSpace();
  }
}
