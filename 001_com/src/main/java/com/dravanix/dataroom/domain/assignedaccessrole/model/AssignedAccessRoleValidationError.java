/*
 * Immutable error value pairing a reason code with the argument-level validation details, created
 * only via from(), with Lombok supplying getters, equality and toString over both fields.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class AssignedAccessRoleValidationError implements AssignedAccessRoleError {

    @NonNull
    private final AssignedAccessRoleDomainErrorCode reason;
    @NonNull
    private final ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static AssignedAccessRoleValidationError from(final AssignedAccessRoleDomainErrorCode reason,
                                                         final ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new AssignedAccessRoleValidationError(reason, argumentRelatedValidationErrors);
    }

}
