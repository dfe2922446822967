package com.dravanix.domain.commons.application;

import lombok.Getter;

/**
 * Reports a domain error to the API layer; the message is the domain's error code.
 */
@Getter
public class DomainErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public DomainErrorException(final String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }

    public static DomainErrorException from(final String errorCode) {
        return new DomainErrorException(errorCode);
    }
}
