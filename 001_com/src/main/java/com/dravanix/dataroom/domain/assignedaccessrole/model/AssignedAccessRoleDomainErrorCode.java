/*
 * Failure reasons for assigning access roles; AssignedAccessRoleError implementations expose one
 * of them as their reason.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Each constant carries a dotted message key returned by getErrorCode.
 */
@RequiredArgsConstructor
public enum AssignedAccessRoleDomainErrorCode {

    DATAROOM_DOES_NOT_EXIST("assigned.access.role.dataroom.does.not.exist"),
    USER_HAS_NO_ACCESS_TO_DATAROOM("assigned.access.role.user.has.no.access.to.dataroom"),
    /**
     * The semicolon ends the constant list; a new constant needs its own key string, which the
     * Lombok constructor stores in errorCode.
     */
    USER_IS_NOT_SYSTEM_ADMINISTRATOR("assigned.access.role.user.is.not.system.administrator");

    @Getter
    final String errorCode;

}
