/*
 * Packs several files into one zip archive written to the caller's stream, together with empty
 * folder entries, and publishes one ZippedFilesDownloaded event listing what was read.
 * allFileInformation maps each file to its path inside the archive. Before any byte is written,
 * every file is checked for access and its stored content is resolved; the first failure of either
 * kind aborts with that error. The folder paths are written first, as zero-size entries. Files are
 * then streamed from storage one by one, and a read failure ends the loop after the activities
 * gathered so far are published.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.activity.model.fileactivity.FileDownloadedByUserActivity;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FilePath;
import com.dravanix.dataroom.domain.file.model.FilePathService;
import com.dravanix.dataroom.domain.file.model.ZippedFilesDownloaded;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * A service that downloads file contents as a zip archive into a given output stream.
 */
@AllArgsConstructor
public class DownloadZippedFileContentsService {

  private final CheckFileDownloadableService checkFileDownloadableService;
  private final FilePathService filePathService;
  private final IStorageManager storageManager;
  private final Datarooms datarooms;
  private final DomainEventPublisher domainEventPublisher;

  /**
   * On success, returns the zip stream, which the try-with-resources block has already closed by
   * the time the caller gets it. An IOException from zip writing propagates out, and no event is
   * published in that case.
   */
  public Either<FileContentDownloadError, ZipArchiveOutputStream> downloadZippedFileContents(Map<File, String> allFileInformation,
                                                                                             List<String> allFolderPaths, SecutransferUser downloader,
                                                                                             OutputStream contentStream) throws IOException {

    // Set copy of the map keys. Entries are later written in the iteration order of a collected
    // map, which need not match the caller's map order.
    Set<File> files = new HashSet<>(allFileInformation.keySet());

    // If a file is not downloadable return an error
    Optional<FileContentDownloadError> isFileAccessible = files
        .stream()
        .map(file -> checkFileDownloadableService.checkFileIsAccessibleBy(file, downloader.getId(), false))
        .filter(OptionalError::hasFailed)
        .findFirst() // Only need the first error to present to the user
        .map(Optional::get);

    // findFirst over a set stream picks one failing file when several fail, so only a single error
    // is reported.
    if (OptionalError.hasFailed(isFileAccessible)) {
      return Result.fail(OptionalError.getFailure(isFileAccessible));
    }

    // Every file is resolved before the zip stream is opened. A missing or unready content
    // therefore fails the whole request before anything is written to contentStream.
    Map<File, Either<FileContentDownloadError, DownloadableFileContent>> downloadableContentsOrErrors =
        files.stream()
            .collect(Collectors
                .toMap(Function.identity(), file -> checkFileDownloadableService.getDownloadableFileContent(file.id())));

    Optional<FileContentDownloadError> failureDownloadableContent = downloadableContentsOrErrors
        .entrySet()
        .stream()
        .filter(entrySet -> Result.hasFailed(entrySet.getValue()))
        .findFirst()
        .map(entrySet -> Result.getFailure(entrySet.getValue()));

    if (OptionalError.hasFailed(failureDownloadableContent)) {
      return Result.fail(OptionalError.getFailure(failureDownloadableContent));
    }

    // Every value is a Right at this point, because any Left has already returned above.
    Map<File, DownloadableFileContent> downloadables = downloadableContentsOrErrors
        .entrySet()
        .stream()
        .map(entrySet -> Map.entry(entrySet.getKey(), Result.getSuccess(entrySet.getValue())))
        .collect(Collectors
            .toMap(Map.Entry::getKey, Map.Entry::getValue));


    // Holds one activity for each file whose content was read without error. All of them are
    // published together in a single event.
    List<FileDownloadedByUserActivity> activities = new ArrayList<>();

    try (ZipArchiveOutputStream zipArchiveOutStream = new ZipArchiveOutputStream(contentStream)) {
      for (String folderPath : allFolderPaths) {
        // Folder entries carry no data, because put and close follow each other directly. They are
        // stamped with the current time.
        ZipArchiveEntry folderEntry = new ZipArchiveEntry(folderPath);
        folderEntry.setSize(0);
        folderEntry.setLastModifiedTime(FileTime.from(Instant.now()));
        zipArchiveOutStream.putArchiveEntry(folderEntry);
        zipArchiveOutStream.closeArchiveEntry();
      }

      for (Map.Entry<File, DownloadableFileContent> entry : downloadables.entrySet()) {
        File file = entry.getKey();
        // The entry name comes from the caller's map. The FilePath computed below is used only in
        // the activity record.
        String zipPath = allFileInformation.get(file);
        DownloadableFileContent downloadableFileContent = entry.getValue();

        // If no dataroom is found, the name is null, and that null is passed on to getFilePath and
        // the activity.
        FileSystemCompatibleName dataroomName =
            datarooms.findBy(file.getFileInformation().getParentId().getInDataroomId())
                .map(Dataroom::getName)
                .orElse(null);
        FilePath filePath = filePathService.getFilePath(dataroomName, file.getFileInformation());

        ZipArchiveEntry zipArchiveEntry = new ZipArchiveEntry(zipPath);
        // The declared entry size comes from the file metadata, not from the number of bytes
        // actually read.
        zipArchiveEntry.setSize(file.getFileInformation().getSize().getSizeInByte());
        zipArchiveEntry.setLastModifiedTime
            (FileTime.from(file.getFileInformation()
                .getFileSystemLastModified()
                .getTime()));
        // Each put is paired with the closeArchiveEntry below, which runs whether the read
        // succeeded or failed.
        zipArchiveOutStream.putArchiveEntry(zipArchiveEntry);

        // A failed read leaves this file out of the activities. The entry is still closed and the
        // error is returned once the files read so far are published.
        Optional<FileContentDownloadError> downloadResult =
            downloadableFileContent.downloadFileContent(storageManager, zipArchiveOutStream);
        if (OptionalError.hasSucceeded(downloadResult)) {
          activities.add(FileDownloadedByUserActivity.from(
              file.getFileInformation().getFileVersionInformation().fileVersionSetId(),
              file.id(),
              file.getFileInformation().getFileVersionInformation().fileVersion(),
              file.getFileInformation().getName(),
              filePath,
              dataroomName,
              downloader.getId(),
              downloader.getFullName(), downloader.getEmail(),
              UniformPreciseTime.now(),
              file.getFileInformation().getParentId().getInDataroomId()));
        }
        // The entry must be closed before the stream takes another entry or is closed itself.
        zipArchiveOutStream.closeArchiveEntry();
        if (OptionalError.hasFailed(downloadResult)) {
          // Example: with three files where the second read fails, the event lists only the first
          // file, and the third file is never read.
          domainEventPublisher.publish(ZippedFilesDownloaded.now(activities));
          return Result.fail(OptionalError.getFailure(downloadResult));
        }
      }
      // Reached only when every file was read, so the event holds one activity per file.
      domainEventPublisher.publish(ZippedFilesDownloaded.now(activities));
      return Result.success(zipArchiveOutStream);
    }
  }
}
