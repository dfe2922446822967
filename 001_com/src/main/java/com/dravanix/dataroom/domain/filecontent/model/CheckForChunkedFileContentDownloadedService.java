/*
 * Reacts to a single chunk download by checking whether it was the file's last chunk. If so, it
 * fires a download-complete event through chunkedFileContents, choosing a preview or a regular
 * event from the incoming download. The result of the check is returned whether or not an event
 * fired, so callers can tell the final chunk apart.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkRepository;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CheckForChunkedFileContentDownloadedService {

    private final FileContentChunkRepository fileContentChunkRepository;
    private final ChunkedFileContents         chunkedFileContents;

    public boolean checkForChunkedFileContentDownloaded(FileContentChunkDownloaded fileContentChunkDownloaded) {
        CheckForChunkedFileContentDownloaded eligibilityForChunkedFileContentDownloaded = CheckForChunkedFileContentDownloaded.from(fileContentChunkDownloaded.forFileId(), fileContentChunkDownloaded.getWithOffset());
        // Only the highest-offset chunk yields true; downloads of any other chunk return false and
        // trigger nothing.
        boolean isContentFullyDownloaded = eligibilityForChunkedFileContentDownloaded.checkForLastChunkedDownloaded(fileContentChunkRepository);
        if (isContentFullyDownloaded) {
            // Preview downloads get their own event type. Both branches pass the same file and
            // downloader.
            if (fileContentChunkDownloaded.isForPreview()) {
                chunkedFileContents.trigger(ChunkedFileContentDownloadedForPreview.now(fileContentChunkDownloaded.getFile(), fileContentChunkDownloaded.getDownloader()));
            } else {
                chunkedFileContents.trigger(ChunkedFileContentDownloaded.now(fileContentChunkDownloaded.getFile(), fileContentChunkDownloaded.getDownloader()));
            }
        }
        return isContentFullyDownloaded;
    }
}
