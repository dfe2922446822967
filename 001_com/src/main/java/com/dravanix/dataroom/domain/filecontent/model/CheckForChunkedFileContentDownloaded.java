/*
 * Value object pairing a file with one chunk offset, used to decide whether a downloaded chunk is
 * the file's last. It makes that decision by comparing the chunk with the repository's stored
 * chunk at the highest offset.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkRepository;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
public class CheckForChunkedFileContentDownloaded implements ChunkedFileContent {

    @NonNull FileId fileId;
    @NonNull ChunkOffset chunkOffset;

    public static CheckForChunkedFileContentDownloaded from(FileId forFile, ChunkOffset chunkOffset) {
        return new CheckForChunkedFileContentDownloaded(forFile, chunkOffset);
    }

    boolean checkForLastChunkedDownloaded(FileContentChunkRepository fileContentChunkRepository) {
        // Fetches the file's stored chunk with the highest byte offset and compares it with this
        // chunk's offset. For example, with chunks at 0, 5 MB and 10 MB, only the 10 MB chunk
        // counts as last. This tests position, not whether earlier chunks were fetched.
        return fileContentChunkRepository.findFirstByFileIdOrderByOffsetInByteDesc(fileId.getId()).getOffsetInByte() == chunkOffset.getOffsetInByte();
    }
}
