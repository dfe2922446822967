/*
 * Immutable error holding one domain error code and built only through from; the generated
 * getReason satisfies PipError.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PipDomainError implements PipError {

    @NonNull PipDomainErrorCode reason;

    public static PipDomainError from(PipDomainErrorCode reason) {
        return new PipDomainError(reason);
    }

}
