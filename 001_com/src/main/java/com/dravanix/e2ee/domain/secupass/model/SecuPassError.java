package com.dravanix.e2ee.domain.secupass.model;

import lombok.NonNull;

/**
 * Failure outcome of a SecuPass operation.
 */
public interface SecuPassError {

    @NonNull
    SecuPassErrorCode getReason();
}
