/*
 * Wraps the set of main body elements that a layout shows.
 */
package com.dravanix.notification.domain.template.model;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TemplateLayoutTypeMainBodyData {

    @NonNull
    Set<MainBodyElement> mainBodyElements;

    public static TemplateLayoutTypeMainBodyData from(MainBodyElement... mainBodyElements) {
        // Set.of gives an unmodifiable set and throws on null or duplicate elements, so from(a, a)
        // fails with IllegalArgumentException.
        return new TemplateLayoutTypeMainBodyData(Set.of(mainBodyElements));
    }
}
