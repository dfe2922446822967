/*
 * Immutable button block that links a URL reference with its label text. It counts as a main-body
 * element and is created only through from, which rejects null.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class TemplateButtonData implements MainBodyElement {
    @NonNull
    UrlReference buttonLink;
    @NonNull
    TextField buttonText;

    /**
     * The link comes first and the text second, matching the field order.
     */
    public static TemplateButtonData from(final UrlReference buttonLink,
                                          final TextField buttonText) {
        return new TemplateButtonData(buttonLink, buttonText);
    }

}
