/*
 * Wires the file-content domain into Spring: each @Bean method builds one service or handler from
 * beans looked up by type or, where several candidates can exist, by @Qualifier name. A single
 * FileContentDatabaseRepository is created as the FileNodes bean and then exposed again, through a
 * cast, as the FileContents bean. Both interfaces therefore share one instance with one set of
 * repositories, storage manager and event publisher. Most services here depend on that
 * fileContents bean and on the storageManager bean, so changing either affects allocation, upload,
 * download, deletion and review together.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.ParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroom.model.FindDataroomName;
import com.dravanix.dataroom.domain.file.model.FilePathService;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.dataroom.domain.filecontent.application.ContentRetriever;
import com.dravanix.dataroom.domain.filecontent.application.DetermineChunkInformationService;
import com.dravanix.dataroom.domain.filecontent.application.FileContentMultipartUploadService;
import com.dravanix.dataroom.domain.filecontent.model.AllocateFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.CheckFileDownloadableService;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;
import com.dravanix.dataroom.domain.filecontent.model.ConstructZippedFileContentsNameService;
import com.dravanix.dataroom.domain.filecontent.model.DeleteChunkedFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.DeleteFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.DownloadZippedFileContentsService;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.dataroom.domain.filecontent.model.FileNodes;
import com.dravanix.dataroom.domain.filecontent.model.RegisterChunkedFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.ReviewFileService;
import com.dravanix.dataroom.domain.filecontent.model.StartFileContentChunkUploadingService;
import com.dravanix.dataroom.domain.filecontent.model.StartFileContentUploadingService;
import com.dravanix.dataroom.domain.filecontent.model.UploadFileContentChunkService;
import com.dravanix.dataroom.domain.filecontent.model.UploadFileContentService;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.server.authentication.IAuthenticationRetriever;
import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.server.manager.review.ReviewManager;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class FileContentConfiguration {

    /**
     * Bean names default to the method names, so this handler is registered as
     * allocateFileContentHandler. It receives both the single-piece allocation service built below
     * and the chunked registration service.
     */
    @Bean
    AllocateFileContentHandler allocateFileContentHandler(AllocateFileContentService allocateFileContentService, RegisterChunkedFileContentService registerChunkedFileContentService) {
        return new AllocateFileContentHandler(allocateFileContentService, registerChunkedFileContentService);
    }

    /**
     * The qualifier is needed because the object returned by fileNodes also implements
     * FileContents, so after creation two beans can match this type. The name fileContents picks
     * the one from the fileContents method.
     */
    @Bean
    AllocateFileContentService allocateFileContentService(@Qualifier("fileContents") FileContents fileContents, @Qualifier("storageManager") IStorageManager storageManager) {
        return new AllocateFileContentService(fileContents, storageManager);
    }

    /**
     * This single bean is shared by downloadFileContentService and
     * downloadZippedFileContentsService, so a change to its rules affects single and zipped
     * downloads alike.
     */
    @Bean
    CheckFileDownloadableService checkFileDownloadableService(AssignedAccessRoles assignedAccessRoles, @Qualifier("fileContents") FileContents fileContents, FileVersionInformationService fileVersionInformationService) {
        return new CheckFileDownloadableService(assignedAccessRoles, fileContents, fileVersionInformationService);
    }

    @Bean
    ConstructZippedFileContentsNameService constructZippedFileContentsNameService(@Qualifier("findDataroomName") FindDataroomName findDataroomName, Folders folders) {
        return new ConstructZippedFileContentsNameService(findDataroomName, folders);
    }

    @Bean
    ContentRetriever contentRetriever(Files files, Folders folders, ParentIdResolver parentIdResolver) {
        return new ContentRetriever(files, folders, parentIdResolver);
    }

    /**
     * The delete handler gets the chunked contents port directly, next to the delete service that
     * works on the shared fileContents bean.
     */
    @Bean
    DeleteFileContentHandler deleteFileContentHandler(DeleteFileContentService deleteFileContentService, ChunkedFileContents chunkedFileContents) {
        return new DeleteFileContentHandler(deleteFileContentService, chunkedFileContents);
    }

    @Bean
    DeleteFileContentService deleteFileContentService(@Qualifier("fileContents") FileContents fileContents) {
        return new DeleteFileContentService(fileContents);
    }

    @Bean
    DeleteChunkedFileContentService deleteChunkedFileContentService(ChunkedFileContents chunkedFileContents) {
        return new DeleteChunkedFileContentService(chunkedFileContents);
    }

    @Bean
    DownloadFileContentService downloadFileContentService(CheckFileDownloadableService checkFileDownloadableService, @Qualifier("storageManager") IStorageManager storageManager, @Qualifier("fileContents") FileContents fileContents) {
        return new DownloadFileContentService(checkFileDownloadableService, storageManager, fileContents);
    }

    @Bean
    DownloadZippedFileContentsService downloadZippedFileContentsService(CheckFileDownloadableService checkFileDownloadableService, FilePathService filePathService, @Qualifier("storageManager") IStorageManager storageManager, @Qualifier("datarooms") Datarooms datarooms, DomainEventPublisher domainEventPublisher) {
        return new DownloadZippedFileContentsService(checkFileDownloadableService, filePathService, storageManager, datarooms, domainEventPublisher);
    }

    /**
     * Registered under the name fileContentMultipartUploader rather than the type name, so any
     * qualified lookup must use that name. The qualifier on the executor selects the pool named
     * fileUploadThreadPoolExecutor when the context holds more than one ThreadPoolTaskExecutor.
     */
    @Bean
    FileContentMultipartUploadService fileContentMultipartUploader(
            StartFileContentUploadingService startFileContentUploadingService,
            StartFileContentChunkUploadingService startFileContentChunkUploadingService,
            UploadFileContentService uploadFileContentService,
            UploadFileContentChunkService uploadFileContentChunkService,
            @Qualifier("configManager") IConfigManager configManager,
            IAuthenticationRetriever authenticationRetriever,
            DetermineChunkInformationService determineChunkInformationService,
            @Qualifier("fileUploadThreadPoolExecutor") ThreadPoolTaskExecutor fileUploadExecutor,
            Files files,
            @Qualifier("datarooms") Datarooms datarooms) {
        return new FileContentMultipartUploadService(startFileContentUploadingService, startFileContentChunkUploadingService, uploadFileContentService, uploadFileContentChunkService, configManager, authenticationRetriever, determineChunkInformationService, fileUploadExecutor, files, datarooms);
    }

    /**
     * Creates the one FileContentDatabaseRepository instance. Its Lombok constructor is
     * package-private, so this call compiles only because this configuration sits in the same
     * package.
     */
    @Bean
    FileNodes fileNodes(Files files, IUserRepository userRepository, @Qualifier("quotaManager") IQuotaManager quotaManager, @Qualifier("configManager") IConfigManager configManager, IFileNodeRepository fileNodeRepository, ISegmentRepository segmentRepository, @Qualifier("storageManager") IStorageManager storageManager, DomainEventPublisher domainEventPublisher) {
        return new FileContentDatabaseRepository(files, userRepository, quotaManager, configManager, fileNodeRepository, segmentRepository, storageManager, domainEventPublisher);
    }

    @Bean
    FileContents fileContents(FileNodes fileNodes) {
        // Returns the very instance created by fileNodes instead of building a second repository.
        // The cast succeeds only while fileNodes returns an object that also implements
        // FileContents; otherwise context startup fails with a ClassCastException.
        return (FileContents) fileNodes;
    }

    @Bean
    ReviewFileService reviewFileService(ReviewManager reviewManager, @Qualifier("fileContents") FileContents fileContents, Files files, AssignedAccessRoles assignedAccessRoles, SecutransferUsers secutransferUsers) {
        return new ReviewFileService(reviewManager, fileContents, files, assignedAccessRoles, secutransferUsers);
    }

    /**
     * Upload and allocation share the same fileContents and storageManager beans, so both record
     * state in the same repository instance.
     */
    @Bean
    UploadFileContentService uploadFileContentService(@Qualifier("fileContents") FileContents fileContents, @Qualifier("storageManager") IStorageManager storageManager) {
        return new UploadFileContentService(fileContents, storageManager);
    }
}
