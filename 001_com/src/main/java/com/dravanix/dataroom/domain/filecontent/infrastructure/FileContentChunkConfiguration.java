/*
 * Spring configuration that wires the chunked file-content services around one shared
 * FileContentChunks bean. That bean is the database-backed FileContentChunkDatabaseRepository,
 * which gets the file, node and segment repositories, the event publisher, the chunk repository
 * and the storage manager. The upload, download, allocation, clean-up, deletion and
 * start-uploading services are built on it, and most also take the storage manager. Handler beans
 * wrap those services. The allocation service is registered only outside the
 * "chunking-error-handling-test" profile.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.filecontent.model.CheckChunkedFileDownloadableService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadFileContentChunkService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationCleanUpService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDeletionService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadCleanUpService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunks;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.dataroom.domain.filecontent.model.StartFileContentChunkUploadingService;
import com.dravanix.dataroom.domain.filecontent.model.StartFileContentUploadingService;
import com.dravanix.dataroom.domain.filecontent.model.UploadFileContentChunkService;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;

import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class FileContentChunkConfiguration {

    /**
     * The qualifier selects the IStorageManager bean named "storageManager" by name. Every
     * storage-manager parameter in this class uses the same qualifier, so all chunk services share
     * that one storage bean.
     */
    @Bean
    UploadFileContentChunkService uploadFileContentChunkService(FileContentChunks fileContentChunks,
                                                                @Qualifier("storageManager") IStorageManager storageManager) {
        return new UploadFileContentChunkService(fileContentChunks, storageManager);
    }

    /**
     * Download is the only service here that also takes the downloadable-check service. That bean
     * must therefore exist in the context, or this bean cannot be created.
     */
    @Bean
    DownloadFileContentChunkService downloadFileContentChunkService(CheckChunkedFileDownloadableService checkChunkedFileDownloadableService,
                                                                    @Qualifier("storageManager") IStorageManager storageManager,
                                                                    FileContentChunks fileContentChunks) {
        return new DownloadFileContentChunkService(checkChunkedFileDownloadableService, storageManager, fileContentChunks);
    }

    @Bean
    FileContentChunkAllocationCleanUpService fileContentChunkAllocationCleanUpService(FileContentChunks fileContentChunks,
                                                                                      @Qualifier("storageManager") IStorageManager storageManager) {
        return new FileContentChunkAllocationCleanUpService(fileContentChunks, storageManager);
    }

    /**
     * The handler gets whichever FileContentChunkAllocationService bean is in the context. Under
     * the error-handling test profile, that is not the bean defined below.
     */
    @Bean
    FileContentChunkAllocationHandler fileContentChunkAllocationHandler(FileContentChunkAllocationService fileContentChunkAllocationService) {
        return new FileContentChunkAllocationHandler(fileContentChunkAllocationService);
    }

    /**
     * When the "chunking-error-handling-test" profile is active, this bean is skipped. Some other
     * FileContentChunkAllocationService bean must then be supplied, or the allocation handler
     * above cannot be created and context startup fails.
     */
    @Bean
    @Profile("!chunking-error-handling-test")
    FileContentChunkAllocationService fileContentChunkAllocationService(FileContentChunks fileContentChunks,
                                                                        @Qualifier("storageManager") IStorageManager storageManager) {
        return new FileContentChunkAllocationService(fileContentChunks, storageManager);
    }

    /**
     * One handler combines both clean-up paths: leftovers from allocation and leftovers from
     * upload.
     */
    @Bean
    FileContentChunkCleanUpHandler fileContentChunkCleanUpHandler(FileContentChunkAllocationCleanUpService fileContentChunkAllocationCleanUpService,
                                                                  FileContentChunkUploadCleanUpService fileContentChunkUploadCleanUpService) {
        return new FileContentChunkCleanUpHandler(fileContentChunkAllocationCleanUpService, fileContentChunkUploadCleanUpService);
    }

    @Bean
    FileContentChunkDeletionHandler fileContentChunkDeletionHandler(FileContentChunkDeletionService fileContentChunkDeletionService) {
        return new FileContentChunkDeletionHandler(fileContentChunkDeletionService);
    }

    @Bean
    FileContentChunkUploadCleanUpService fileContentChunkUploadCleanUpService(FileContentChunks fileContentChunks,
                                                                              @Qualifier("storageManager") IStorageManager storageManager) {
        return new FileContentChunkUploadCleanUpService(fileContentChunks, storageManager);
    }

    @Bean
    FileContentChunkDeletionService fileContentChunkDeletionService(FileContentChunks fileContentChunks) {
        return new FileContentChunkDeletionService(fileContentChunks);
    }

    /**
     * Binds the FileContentChunks interface to the database implementation. As a default
     * singleton, this instance is the one injected into every service in this class that takes
     * FileContentChunks.
     */
    @Bean
    FileContentChunks fileContentChunks(Files files, IFileNodeRepository fileNodeRepository, ISegmentRepository segmentRepository, DomainEventPublisher domainEventPublisher, FileContentChunkRepository fileContentChunkRepository, @Qualifier("storageManager") IStorageManager storageManager) {
        return new FileContentChunkDatabaseRepository(files, fileNodeRepository, segmentRepository, domainEventPublisher, fileContentChunkRepository, storageManager);
    }

    /**
     * Set.of builds an unmodifiable set and throws IllegalArgumentException on duplicate elements.
     * Listing a class twice here would therefore fail at startup.
     */
    @Bean
    Set<Class<?>> fileContentEntityClasses() {
        return Set.of(
                FileContentChunkDatabaseEntity.class
        );
    }

    @Bean
    StartFileContentChunkUploadingService startFileContentChunkUploadingService(FileContentChunks fileContentChunks) {
        return new StartFileContentChunkUploadingService(fileContentChunks);
    }

    /**
     * This is the only service here that works on FileContents rather than FileContentChunks. It
     * is resolved by the bean name "fileContents".
     */
    @Bean
    StartFileContentUploadingService startFileContentUploadingService(@Qualifier("fileContents") FileContents fileContents) {
        return new StartFileContentUploadingService(fileContents);
    }
}
