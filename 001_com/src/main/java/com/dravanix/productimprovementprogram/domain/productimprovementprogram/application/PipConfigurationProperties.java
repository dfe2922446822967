/*
 * Immutable holder for the settings the configuration service assembles: the Amplitude environment
 * name, API key and URL, the enabled flag, and group properties. Lombok @Value makes each field
 * private final with a getter. The private constructor leaves the static from method as the only
 * way to build one.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class PipConfigurationProperties {

    String amplitudeEnvironment;
    String amplitudeApiKey;
    String amplitudeUrl;
    boolean pipEnabled;
    List<PipGroupProperty> groupProperties;

    public static PipConfigurationProperties from(String amplitudeEnvironment, String amplitudeApiKey,
                                                  String amplitudeUrl, boolean pipEnabled,
                                                  List<PipGroupProperty> groupProperties) {
        return new PipConfigurationProperties(amplitudeEnvironment, amplitudeApiKey, amplitudeUrl,
                                              pipEnabled, groupProperties);
    }
}
