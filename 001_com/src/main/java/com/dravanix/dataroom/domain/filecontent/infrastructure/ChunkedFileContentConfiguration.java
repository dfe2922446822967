/*
 * Spring configuration that wires the chunked file-content services. A
 * ChunkedFileContentDatabaseRepository instance is exposed as the ChunkedFileContents bean and
 * injected into the registration, finalization, download, cleanup and handler beans, so they all
 * share it. The repositories, publisher and services these beans depend on are injected and are
 * not defined in this class.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.dataroom.domain.filecontent.model.CheckChunkedFileDownloadableService;
import com.dravanix.dataroom.domain.filecontent.model.CheckForChunkedFileContentDownloadedService;
import com.dravanix.dataroom.domain.filecontent.model.CheckForChunkedFileContentFinalizationService;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;
import com.dravanix.dataroom.domain.filecontent.model.CleanUpChunkedFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.DeleteChunkedFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunks;
import com.dravanix.dataroom.domain.filecontent.model.FileNodes;
import com.dravanix.dataroom.domain.filecontent.model.RegisterChunkedFileContentService;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.server.persistence.node.IFileNodeRepository;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ChunkedFileContentConfiguration {

    /**
     * Download checks combine assigned access roles, the stored chunks and file version
     * information.
     */
    @Bean
    CheckChunkedFileDownloadableService checkChunkedFileDownloadableService(AssignedAccessRoles assignedAccessRoles, FileContentChunks fileContentChunks, FileVersionInformationService fileVersionInformationService) {
        return new CheckChunkedFileDownloadableService(assignedAccessRoles, fileContentChunks, fileVersionInformationService);
    }

    /**
     * Together with the finalization check below, it reads both the chunk repository and the
     * chunked-content store.
     */
    @Bean
    CheckForChunkedFileContentDownloadedService checkForChunkedFileContentDownloadedService(FileContentChunkRepository fileContentChunkRepository, ChunkedFileContents chunkedFileContents) {
        return new CheckForChunkedFileContentDownloadedService(fileContentChunkRepository, chunkedFileContents);
    }

    @Bean
    CheckForChunkedFileContentFinalizationService checkForChunkedFileContentFinalizationService(ChunkedFileContents chunkedFileContents, FileContentChunkRepository fileContentChunkRepository) {
        return new CheckForChunkedFileContentFinalizationService(chunkedFileContents, fileContentChunkRepository);
    }

    /**
     * Combines the finalization and downloaded checks with cleanup and deletion; each of them must
     * resolve as a bean for this one to be created.
     */
    @Bean
    ChunkedFileContentHandler chunkedFileContentHandler(CheckForChunkedFileContentFinalizationService checkForChunkedFileContentFinalizationService, CleanUpChunkedFileContentService cleanUpChunkedFileContentService, CheckForChunkedFileContentDownloadedService checkForChunkedFileContentDownloadedService, ChunkedFileContents chunkedFileContents, DeleteChunkedFileContentService deleteChunkedFileContentService) {
        return new ChunkedFileContentHandler(checkForChunkedFileContentFinalizationService, cleanUpChunkedFileContentService, checkForChunkedFileContentDownloadedService, chunkedFileContents, deleteChunkedFileContentService);
    }
    
    /**
     * The declared return type is the ChunkedFileContents interface, so other beans inject this
     * repository through the interface.
     */
    @Bean
    ChunkedFileContents chunkedFileContents(IFileNodeRepository fileNodeRepository, DomainEventPublisher domainEventPublisher, FileContentChunkRepository fileContentChunkRepository) {
        return new ChunkedFileContentDatabaseRepository(fileNodeRepository, domainEventPublisher, fileContentChunkRepository);
    }
    
    /**
     * The qualifier selects the FileNodes bean named "fileNodes" in case more than one FileNodes
     * bean exists.
     */
    @Bean
    CleanUpChunkedFileContentService cleanUpChunkedFileContentService(ChunkedFileContents chunkedFileContents, @Qualifier("fileNodes") FileNodes fileNodes, FileContentChunkRepository fileContentChunkRepository) {
        return new CleanUpChunkedFileContentService(chunkedFileContents, fileNodes, fileContentChunkRepository);
    }

    /**
     * Only needs the chunked-content store; AllocateFileContentHandler calls it for uploads that
     * arrive in chunks.
     */
    @Bean
    RegisterChunkedFileContentService registerChunkedFileContentService(ChunkedFileContents chunkedFileContents) {
        return new RegisterChunkedFileContentService(chunkedFileContents);
    }

}
