package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.ObfuscatedUserId;
import com.github.dozermapper.core.CustomConverter;

/**
 * This service is used to replace the user id by its obfuscated hash.
 */
public class UserIdHashingService implements CustomConverter {

    @Override
    public Object convert(
            final Object existingDestinationFieldValue,
            final Object sourceFieldValue,
            final Class<?> destinationClass,
            final Class<?> sourceClass) {
        // A null source maps to an empty string instead of failing. Any other source must be a
        // String, or the cast throws ClassCastException.
        if (sourceFieldValue == null) {
            return "";
        }
        return getHash((String) sourceFieldValue);
    }

    private static String getHash(final String unhashedValue) {
        return ObfuscatedUserId.from(unhashedValue)
                               .getOrElseThrow(code -> new IllegalArgumentException(
                                       "Could not obfuscate user id, reason: %s".formatted(code.getErrorCode())
                               ))
                               .getObfuscatedId();
    }


}
