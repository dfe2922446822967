/*
 * Listens for ChunkedFileContentDeleted application events and hands each one to the chunk
 * deletion service.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentDeleted;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeletionService;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;

@Log4j2
@AllArgsConstructor
public class FileContentChunkDeletionHandler {

    private final FileContentChunkDeletionService fileContentChunkDeletionService;

    /**
     * Spring calls this for every published ChunkedFileContentDeleted. By default it runs
     * synchronously, so an exception from the service reaches whoever published the event.
     */
    @EventListener(ChunkedFileContentDeleted.class)
    public void cleanUpFileContentChunks(final ChunkedFileContentDeleted event) {
        log.info("Listening on ChunkedFileContentDeleted event {}", event);
        fileContentChunkDeletionService.deleteFileContentChunks(event);
    }
}
