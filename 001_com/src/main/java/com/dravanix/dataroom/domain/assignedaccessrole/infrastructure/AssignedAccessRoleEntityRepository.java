/*
 * Spring Data JPA repository for role rows keyed by the generated long id. Queries and deletes are
 * derived from the method names; the IsNull suffix limits that delete to dataroom-wide rows. The
 * derived deletes run inside the callers' transactions.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.infrastructure;

import java.util.List;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AssignedAccessRoleEntityRepository extends JpaRepository<AssignedAccessRoleDatabaseEntity, Long> {

    List<AssignedAccessRoleDatabaseEntity> findAllByForDataroomId(UUID forDataroomId);

    List<AssignedAccessRoleDatabaseEntity> findAllByForDataroomIdAndToSecutransferUserId(UUID forDataroomId, UUID toSecutransferUserId);

    void deleteAllByForDataroomIdAndToSecutransferUserIdAndForFolderIdIsNull(UUID forDataroomId, UUID toSecutransferUserId);

    void deleteAllByForDataroomId(UUID forDataroomId);
}
