/*
 * Immutable name/value pair built only through from. The configuration service uses it for the
 * license customer id under customer_id.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class PipGroupProperty {

    String name;
    String value;

    public static PipGroupProperty from(String name, String value) {
        return new PipGroupProperty(name, value);
    }
}
