/*
 * Registers the Folders port as a Spring bean, backed by the JPA folder repository and a fresh
 * mapper.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import com.dravanix.dataroom.domain.folder.model.Folders;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FolderConfiguration {

    @Bean
    Folders folders(FolderEntityRepository folderEntityRepository) {
        // This configuration sits in the same package because the repository's constructor and its
        // mapper are package-private.
        return new FolderDatabaseRepository(folderEntityRepository, new FolderDatabaseRepository.DomainModelMapper());
    }
}
