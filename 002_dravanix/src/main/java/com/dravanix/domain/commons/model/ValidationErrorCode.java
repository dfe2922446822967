/*
 * Reasons an argument was rejected, each carrying a dotted code from getErrorCode. ChunkOffset and
 * FileSize use IS_NEGATIVE for a size below 0, while ChunkSize uses IS_NOT_POSITIVE because it
 * also rejects 0.
 */
package com.dravanix.domain.commons.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Reasons why a single argument failed validation.
 */
@Getter
@RequiredArgsConstructor
public enum ValidationErrorCode {
    INVALID("invalid"),
    DOES_NOT_EXIST("does.not.exist"),
    BLANK("blank"),
    COULD_NOT_BE_PARSED("could.not.be.parsed"),
    IS_NOT_POSITIVE("is.not.positive"),
    IS_NEGATIVE("is.negative"),
    LONGER_THAN_ALLOWED("longer.than.allowed"),
    CONTAINS_FORBIDDEN_CHARACTERS("contains.forbidden.characters"),
    IS_NOT_AUTHORIZED("is.not.authorized"),
    SCHEME_IS_NOT_HTTP("scheme.is.not.http"),
    SCHEME_IS_NOT_MAILTO("scheme.is.not.mailto"),
    MAILTO_WITH_INVALID_EMAIL_ADDRESS("mailto.with.invalid.email.address");

    private final String errorCode;
}
