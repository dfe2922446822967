package com.dravanix.webui.controller;

import com.dravanix.util.Assert;
import com.dravanix.util.FileUtil;
import com.dravanix.util.StringUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Value;

@Log4j2
public abstract class AbstractLogViewController {

  private static final String ZIPPED_FILE_SUFFIX = ".zip";

  /**
   * Number of trailing log lines shown in the page view; passed to FileUtil.tailFile.
   */
  @Value("${config.log.logsetting.tailsize}")
  @Setter
  private int tailLimit;

  @Value("${dravanix.home}")
  @Setter
  private String dravanixHome;

  protected abstract String logName();

  /**
   * Creates the directory to the specified path if it does not exist.
   */
  private void createDirectoryIfNotExists(Path homedirTmpDirectory) throws IOException {
    if (!homedirTmpDirectory.toFile().exists()) {
      log.info("tmp directory does not exist, creating it -> {}", homedirTmpDirectory);
      Files.createDirectories(homedirTmpDirectory);
    }

  }

  /**
   * Download the logfile with the given path.
   */
  protected void downloadLogfile(HttpServletResponse response, Path logfile)
          throws IOException {

    // A null path, or a path with no file name such as a root, is answered with a 500 instead of
    // throwing.
    if (logfile == null || logfile.getFileName() == null) {
      log.error("Can not download logfile, because it is not defined.");
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Can not download non existing logfile. See error log for details.");
      return;
    }

    final Path zipFile = zipFile(logfile);
    try {
    String zipName = getFilename(logfile) + ZIPPED_FILE_SUFFIX;

    // create response
    response.setContentType("application/zip");
    response.setHeader("Content-Disposition", "attachment; filename=\"" + zipName + "\"");
    // The length comes from the finished zip, so zipFile must have closed the archive before this
    // point.
    response.setContentLengthLong(Files.size(zipFile));

    // stream out the zip
    Files.copy(zipFile, response.getOutputStream());
    } finally {
      Files.deleteIfExists(zipFile);
    }
  }

  /**
   * After a download this returns null, because the response is already written. Otherwise it
   * returns a model holding the last tailLimit lines as "log" and the file name as "logName".
   */
  protected Map<String, Object> handleRequestInternal(
          HttpServletResponse response,
          Path logfile,
          boolean downloadLogfile) throws IOException {

    // check if logfile is demanded
    if (downloadLogfile) {
      try {
        this.downloadLogfile(response, logfile);
      } catch (IOException e) {
        log.error("Error during downloading of logfile: {}", logfile, e);
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Can not download non logfile. See error log for details.");
      }
      return null;
    }

    List<String> lines;
    // A read failure does not fail the page. The error text becomes the displayed log content
    // instead.
    try {
      lines = FileUtil.tailFile(logfile, tailLimit);
    } catch (IOException e) {
      // set lines to error message
      log.error("Can not read {}", logfile, e);
      lines = new LinkedList<>();
      lines.add("Can not read logfile " + logfile + ". Cause: " + e.getMessage() + "\n" + e.getCause());
    }
    // remove ANSI-Colors from content, which was set by markers
    String logText = StringUtil.replaceAnsiColor(String.join("\n", lines));

    Map<String, Object> model = new HashMap<>();
    model.put("log", logText);

    final String filename;
    // Same null checks as downloadLogfile, but the page shows "not defined." instead of an error.
    if (logfile == null || logfile.getFileName() == null) {
      filename = "not defined.";
    } else {
      filename = getFilename(logfile);
    }
    model.put("logName", filename);

    return model;
  }

  /**
   * Zips the given File and returns the zip.
   *
   * @param file to zip
   * @return the zipped file
   */
  protected Path zipFile(Path file) throws IOException {
    Assert.notNull(file, "Zipfile to download must exist.");
    Assert.notNull(file.getFileName(), "Filename of zip file is not defined, but its needed.");

    // create or get zip file
    final Path tmpDirectory = Path.of(dravanixHome, "/tmp");
    // The directory is dravanixHome/tmp, e.g. /opt/dravanix becomes /opt/dravanix/tmp, and it is created on
    // demand. The log's file name is used as the temp prefix, so app.log gives a unique
    // app.log<random>.zip on each call.
    this.createDirectoryIfNotExists(tmpDirectory);

    // create new temp zip file
    final Path tmpFile = Files.createTempFile(tmpDirectory, getFilename(file), ZIPPED_FILE_SUFFIX);
    log.debug("Created tmp logfile '{}'", tmpFile);

    try (
            final ZipArchiveOutputStream zipOutputStream = new ZipArchiveOutputStream(tmpFile);
            final InputStream in = Files.newInputStream(file);) {
      // The entry holds only the bare file name, so unzipping yields no directory path.
      final ZipArchiveEntry zipLogFile = new ZipArchiveEntry(file.getFileName().toString());

      // add logfile to current archive
      zipOutputStream.putArchiveEntry(zipLogFile);

      // stream in file
      IOUtils.copy(in, zipOutputStream);

      // The entry must be closed before finish(). finish() writes the zip's central directory,
      // which the later Files.size call counts.
      zipOutputStream.closeArchiveEntry();
      zipOutputStream.finish();
    }

    return tmpFile;
  }

  protected String getFilename(Path file) {
    // Returns a placeholder when the path, or its file name, is null.
    try {
      return file.getFileName().toString();
    } catch (NullPointerException e) {
      return "not available";
    }
  }
}
