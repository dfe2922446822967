package com.dravanix.domain.commons.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Names the rule that a validated value broke.
 */
@Getter
@RequiredArgsConstructor
public enum ValidationConstraintName {
    NOT_RFC_COMPLIANT("not.rfc.compliant");

    private final String constraintName;
}
