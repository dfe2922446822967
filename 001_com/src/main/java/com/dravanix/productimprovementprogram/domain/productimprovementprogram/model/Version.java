/*
 * Immutable wrapper for a version name, built only through from; Lombok rejects a null name with a
 * NullPointerException.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Version {

    @NonNull String name;

    public static Version from(String name) {
        return new Version(name);
    }

}
