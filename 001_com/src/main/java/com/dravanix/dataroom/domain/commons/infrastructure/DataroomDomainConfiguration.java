/*
 * Spring configuration of the dataroom domain's shared beans: the set of persistence entity
 * classes and the ParentIdResolver.
 */
package com.dravanix.dataroom.domain.commons.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.infrastructure.AssignedAccessRoleDatabaseEntity;
import com.dravanix.dataroom.domain.commons.model.ParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.infrastructure.DataroomDatabaseEntity;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.infrastructure.FileDatabaseEntity;
import com.dravanix.dataroom.domain.folder.infrastructure.FolderDatabaseEntity;
import com.dravanix.dataroom.domain.folder.model.Folders;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataroomDomainConfiguration {

    /**
     * The entity classes of the dataroom domain, handed to the session factory by
     * EntityConfiguration under this name. Merges in the file content entity classes, which have no
     * consumer of their own.
     */
    @Bean
    Set<Class<?>> dataroomDomainEntityClasses(@Qualifier("fileContentEntityClasses") Set<Class<?>> fileContentEntityClasses) {
        // Set.of would throw on duplicate elements, so merging through a stream and
        // Collectors.toSet lets a class appear in both sources without failing; it then appears
        // once in the result.
        return Stream.of(
                Set.of(
                        DataroomDatabaseEntity.class,
                        FolderDatabaseEntity.class,
                        FileDatabaseEntity.class,
                        AssignedAccessRoleDatabaseEntity.class),
                fileContentEntityClasses
        ).flatMap(Set::stream)
         .collect(Collectors.toSet());
    }

    /**
     * Datarooms is selected by the bean name "datarooms", which DataroomConfiguration gives it,
     * while Folders is injected by type, so a second Folders bean would make this injection
     * ambiguous.
     */
    @Bean
    ParentIdResolver parentIdResolver(@Qualifier("datarooms") Datarooms datarooms, Folders folders) {
        return new DataroomAndFolderParentIdResolver(datarooms, folders);
    }
}
