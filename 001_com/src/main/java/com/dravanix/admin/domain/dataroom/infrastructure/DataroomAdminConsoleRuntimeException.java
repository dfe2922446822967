package com.dravanix.admin.domain.dataroom.infrastructure;

import lombok.Getter;

/**
 * A dataroom operation of the admin console failed; the message is the error code of the domain
 * error, a message key such as "dataroom.does.not.exist".
 */
@Getter
public class DataroomAdminConsoleRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 8436211580417375525L;

    private final String errorCode;

    public DataroomAdminConsoleRuntimeException(final String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }
}
