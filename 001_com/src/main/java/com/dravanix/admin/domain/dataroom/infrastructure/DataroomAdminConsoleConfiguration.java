/*
 * Wires the admin console's dataroom services as Spring beans. The database-backed
 * DataroomAdminConsoleInfos is injected into DataroomAdminConsoleService, and that service is
 * injected into AddNewOwnerDataroomAdminConsoleService, so Spring creates the three in that order.
 * Both services get the ISecurityManager bean named "securityManager" by qualifier rather than by
 * type alone.
 */
package com.dravanix.admin.domain.dataroom.infrastructure;

import com.dravanix.admin.domain.dataroom.application.AddNewOwnerDataroomAdminConsoleService;
import com.dravanix.admin.domain.dataroom.application.DataroomAdminConsoleService;
import com.dravanix.admin.domain.dataroom.model.DataroomAdminConsoleInfos;
import com.dravanix.dataroom.domain.assignedaccessrole.application.AssignAccessRoleIfAdminService;
import com.dravanix.dataroom.domain.dataroom.application.DeleteDataroomService;
import com.dravanix.dataroom.domain.dataroom.application.GetTotalCountOfDatarooms;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.user.IUserRepository;

import jakarta.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The services behind the admin console's dataroom pages.
 */
@Configuration
public class DataroomAdminConsoleConfiguration {

    /**
     * The repository reads rows through the JPA entity manager, file counts and sizes through
     * Files, and e-mail addresses through the user repository.
     */
    @Bean
    DataroomAdminConsoleInfos dataroomAdminConsoleInfos(EntityManager entityManager, Files files,
            IUserRepository userRepository) {
        return new DataroomAdminConsoleDatabaseRepository(entityManager, files, userRepository);
    }

    /**
     * The qualifier selects the bean by its name "securityManager", so other ISecurityManager
     * beans in the context do not make this injection ambiguous.
     */
    @Bean
    DataroomAdminConsoleService dataroomAdminConsoleService(DataroomAdminConsoleInfos dataroomAdminConsoleInfos,
            GetTotalCountOfDatarooms getTotalCountOfDatarooms,
            @Qualifier("securityManager") ISecurityManager securityManager,
            DeleteDataroomService deleteDataroomService) {
        return new DataroomAdminConsoleService(dataroomAdminConsoleInfos, getTotalCountOfDatarooms, securityManager,
                deleteDataroomService);
    }

    /**
     * Receives the DataroomAdminConsoleService bean defined above, so both console services work
     * on the same service instance.
     */
    @Bean
    AddNewOwnerDataroomAdminConsoleService addNewOwnerDataroomAdminConsoleService(
            @Qualifier("securityManager") ISecurityManager securityManager,
            AssignAccessRoleIfAdminService assignAccessRoleIfAdminService,
            DataroomAdminConsoleService dataroomAdminConsoleService) {
        return new AddNewOwnerDataroomAdminConsoleService(securityManager, assignAccessRoleIfAdminService,
                dataroomAdminConsoleService);
    }
}
