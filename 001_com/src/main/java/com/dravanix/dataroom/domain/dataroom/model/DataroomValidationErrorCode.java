/*
 * Reason codes of dataroom errors, each bound to a fixed message key. The keys do not all repeat
 * the constant name, for example USER_HAS_NO_ACCESS_TO_DATAROOM, so look them up rather than
 * derive them.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Each constant carries a dotted message key returned by getErrorCode.
 */
@RequiredArgsConstructor
public enum DataroomValidationErrorCode {

    DATAROOM_ID_IS_NOT_VALID("dataroom.id.is.not.valid"),
    DATAROOM_DOES_NOT_EXIST("dataroom.does.not.exist"),
    PARENT_DOES_NOT_EXIST("dataroom.parent.does.not.exist"),
    USER_HAS_NO_ACCESS_TO_DATAROOM("dataroom.user.has.no.access"),
    USER_IS_NOT_SYSTEM_ADMINISTRATOR("dataroom.user.is.not.system.administrator");

    @Getter
    final String errorCode;

}
