package com.dravanix.e2ee.domain.secupass.model;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Immutable value built via from(reason); Lombok throws NullPointerException if it is null.
 */
@Value
@AllArgsConstructor(staticName = "from")
public class SecuPassDomainError implements SecuPassError {

    @NonNull
    SecuPassDomainErrorCode reason;
}
