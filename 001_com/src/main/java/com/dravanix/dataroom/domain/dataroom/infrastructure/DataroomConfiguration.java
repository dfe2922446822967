/*
 * Spring configuration that builds the dataroom repository from DataroomEntityRepository and a
 * fresh mapper, then wires the name lookup, the count service and the delete service on top of it.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.application.DeleteDataroomService;
import com.dravanix.dataroom.domain.dataroom.application.GetTotalCountOfDatarooms;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroom.model.FindDataroomName;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataroomConfiguration {

    /**
     * Named "datarooms", the name the consumers qualify their injection with.
     */
    @Bean
    Datarooms datarooms(DataroomEntityRepository dataroomEntityRepository) {
        // Each call builds its own DomainModelMapper; because the bean is a singleton by default,
        // this runs once and one mapper serves the repository.
        return new DataroomDatabaseRepository(dataroomEntityRepository, new DataroomDatabaseRepository.DomainModelMapper());
    }

    @Bean
    FindDataroomName findDataroomName(@Qualifier("datarooms") Datarooms datarooms) {
        // The name lookup is built on the Datarooms port, not on the entity repository, so it
        // reads through the same repository as the other beans.
        return new FindDataroomNameDatabaseRepository(datarooms);
    }

    @Bean
    GetTotalCountOfDatarooms getTotalCountOfDatarooms(@Qualifier("datarooms") Datarooms datarooms) {
        return new GetTotalCountOfDatarooms(datarooms);
    }

    /**
     * Unlike Datarooms, the other four ports are injected by type, so each must have a single
     * matching bean.
     */
    @Bean
    DeleteDataroomService deleteDataroomService(@Qualifier("datarooms") Datarooms datarooms,
                                                Folders folders,
                                                Files files,
                                                AssignedAccessRoles assignedAccessRoles,
                                                SecutransferUsers secutransferUsers) {
        return new DeleteDataroomService(datarooms, folders, files, assignedAccessRoles, secutransferUsers);
    }
}
