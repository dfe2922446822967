/*
 * Immutable per-template settings: customer accent color, base URL, the two logo references and a
 * language string. Unlike the blocks, it does not implement MainBodyElement. Its from method
 * forwards all five values to the private constructor, where Lombok null checks reject any missing
 * one.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class TemplateConfigurationData {

    @NonNull HtmlColorCode customerAccentColor;
    @NonNull HttpReference baseUrl;
    @NonNull HttpReference dravanixLogo;
    @NonNull HttpReference customerLogo;
    /**
     * Kept as a raw String with no format check here, so only null is rejected.
     */
    @NonNull String language;

    public static TemplateConfigurationData from(final HtmlColorCode customerAccentColor,
                                                 final HttpReference baseUrl,
                                                 final HttpReference dravanixLogo,
                                                 final HttpReference customerLogo,
                                                 final String language) {
        return new TemplateConfigurationData(customerAccentColor, baseUrl, dravanixLogo, customerLogo, language);
    }
}
