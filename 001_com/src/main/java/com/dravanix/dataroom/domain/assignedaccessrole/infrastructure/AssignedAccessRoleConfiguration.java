/*
 * Spring configuration that wires the access role repository and the admin assignment service. The
 * repository bean gets the JPA entity repository plus Folders. The service gets the Datarooms bean
 * named "datarooms", the repository bean built here, the user lookup and the event publisher.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.application.AssignAccessRoleIfAdminService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AssignedAccessRoleConfiguration {

    @Bean
    AssignedAccessRoles assignedAccessRoles(AssignedAccessRoleEntityRepository assignedAccessRoleEntityRepository, Folders folders) {
        return new AssignedAccessRoleDatabaseRepository(assignedAccessRoleEntityRepository, folders);
    }

    @Bean
    AssignAccessRoleIfAdminService assignAccessRoleIfAdminService(@Qualifier("datarooms") Datarooms datarooms,
                                                                  AssignedAccessRoles assignedAccessRoles,
                                                                  SecutransferUsers secutransferUsers,
                                                                  DomainEventPublisher domainEventPublisher) {
        return new AssignAccessRoleIfAdminService(datarooms, assignedAccessRoles, secutransferUsers, domainEventPublisher);
    }
}
