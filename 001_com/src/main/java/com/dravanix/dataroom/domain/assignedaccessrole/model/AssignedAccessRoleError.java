package com.dravanix.dataroom.domain.assignedaccessrole.model;

/**
 * Common type of the errors of assigning access roles; each exposes a reason code.
 */
public interface AssignedAccessRoleError {

    AssignedAccessRoleDomainErrorCode getReason();

}
