/*
 * Immutable wrapper for a hosting type name, built only through from; Lombok rejects a null name
 * with a NullPointerException.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class HostingType {

    @NonNull String name;

    public static HostingType from(String name) {
        return new HostingType(name);
    }

}
