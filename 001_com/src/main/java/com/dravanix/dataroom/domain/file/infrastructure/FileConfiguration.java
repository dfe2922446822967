/*
 * Spring configuration that builds the file port and every service that uses it. A single Files
 * bean, backed by the JPA repository and the event publisher, is handed to the path, version,
 * cleanup, deletion and content services. The Datarooms dependency is picked by the bean name
 * datarooms, so other Datarooms beans may exist without ambiguity.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroomcontent.application.ContentService;
import com.dravanix.dataroom.domain.deletionperiod.application.DeleteFilesAfterPeriod;
import com.dravanix.dataroom.domain.file.application.FileCleanUpService;
import com.dravanix.dataroom.domain.file.application.fileversion.DeleteFileVersionsAfterExpirationPeriod;
import com.dravanix.dataroom.domain.file.model.DeleteFilesIfCriteriaFulfilled;
import com.dravanix.dataroom.domain.file.model.FilePathService;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Wires the files of the dataroom domain and the services that read or delete them.
 */
@Configuration
public class FileConfiguration {

    @Bean
    Files files(FileEntityRepository fileEntityRepository, DomainEventPublisher domainEventPublisher) {
        // Both the mapper's and FileDatabaseRepository's constructors are package-private, which
        // is why this configuration sits in the same package.
        return new FileDatabaseRepository(fileEntityRepository, domainEventPublisher, new FileDatabaseRepository.DomainModelMapper());
    }

    @Bean
    FilePathService filePathService(Folders folders) {
        return new FilePathService(folders);
    }

    /**
     * Reads through the same Files bean that the version expiry job receives.
     */
    @Bean
    FileVersionInformationService fileVersionInformationService(Files files) {
        return new FileVersionInformationService(files);
    }

    @Bean
    DeleteFilesIfCriteriaFulfilled deleteFilesIfCriteriaFulfilled(Files files) {
        return new DeleteFilesIfCriteriaFulfilled(files);
    }

    /**
     * Files that are not shared within the configured number of hours after they were intended for
     * sharing are deleted by the old clean up job.
     */
    @Bean
    FileCleanUpService fileCleanUpService(Files files,
                                          @Value("${dravanix.securooms.fileCleanUp.hours:24}") long hoursUntilCleanUp) {
        // Defaults to 24 hours when the property is missing. For example 48 gives
        // Duration.ofHours(48), so files still not shared 48 hours after being intended for
        // sharing are deleted.
        return new FileCleanUpService(files, Duration.ofHours(hoursUntilCleanUp));
    }

    @Bean
    DeleteFilesAfterPeriod deleteFilesAfterPeriod(@Qualifier("datarooms") Datarooms datarooms, Files files) {
        return new DeleteFilesAfterPeriod(datarooms, files);
    }

    /**
     * The version job needs the version service so that it can keep the latest version of each
     * file.
     */
    @Bean
    DeleteFileVersionsAfterExpirationPeriod deleteFileVersionsAfterExpirationPeriod(@Qualifier("datarooms") Datarooms datarooms,
                                                                                    Files files,
                                                                                    FileVersionInformationService fileVersionInformationService) {
        return new DeleteFileVersionsAfterExpirationPeriod(datarooms, files, fileVersionInformationService);
    }

    @Bean
    ContentService contentService(Files files) {
        return new ContentService(files);
    }
}
