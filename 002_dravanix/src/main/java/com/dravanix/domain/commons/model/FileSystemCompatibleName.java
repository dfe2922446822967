/*
 * Checks a candidate file name and returns either the wrapped name or all the errors it found,
 * filed under FILE_SYSTEM_COMPATIBLE_NAME. The private constructor makes from the only way to
 * build one.
 */
package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A name that can be used as a file name: not blank, at most {@link #MAX_LENGTH} characters, no
 * path separator or control character and neither "." nor "..".
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileSystemCompatibleName {

    public static final int MAX_LENGTH = 255;

    @NonNull
    String name;

    public static Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName> from(final String name) {
        // Errors are collected instead of returning at the first one, so a 300-character name with
        // a slash yields both LONGER_THAN_ALLOWED and CONTAINS_FORBIDDEN_CHARACTERS.
        final Set<ValidationError> errors = new HashSet<>();
        // A null or blank name stops the checks with BLANK alone, and it never reaches the
        // constructor, whose @NonNull would throw on null.
        if (name == null || name.isBlank()) {
            errors.add(ValidationError.from(ValidationErrorCode.BLANK));
        } else {
            // String length counts UTF-16 chars: 255 passes, 256 fails.
            if (name.length() > MAX_LENGTH) {
                errors.add(ValidationError.from(ValidationErrorCode.LONGER_THAN_ALLOWED));
            }
            // Tab, newline and the other ISO control characters count as forbidden, as do both
            // slash kinds.
            if (".".equals(name) || "..".equals(name)
                    || name.chars().anyMatch(c -> c == '/' || c == '\\' || Character.isISOControl(c))) {
                errors.add(ValidationError.from(ValidationErrorCode.CONTAINS_FORBIDDEN_CHARACTERS));
            }
        }
        return errors.isEmpty()
                ? Result.success(new FileSystemCompatibleName(name))
                : Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.FILE_SYSTEM_COMPATIBLE_NAME, errors));
    }
}
