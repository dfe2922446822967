/*
 * Copies PIP configuration properties into an immutable view that GraphQL returns, and converts
 * each group property through PipGroupPropertyContentGraphQlView.from.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.graphql;

import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationProperties;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PipConfigurationContentGraphQlView {
    String amplitudeEnvironment;
    String amplitudeApiKey;
    String amplitudeUrl;
    boolean pipEnabled;
    List<PipGroupPropertyContentGraphQlView> groupProperties;

    public static PipConfigurationContentGraphQlView from(PipConfigurationProperties pipConfigurationProperties){
        // Stream.toList yields an unmodifiable list, so the view's group properties cannot be
        // changed after mapping.
        return new PipConfigurationContentGraphQlView(pipConfigurationProperties.getAmplitudeEnvironment(),
                pipConfigurationProperties.getAmplitudeApiKey(),
                pipConfigurationProperties.getAmplitudeUrl(),
                pipConfigurationProperties.isPipEnabled(),
                pipConfigurationProperties.getGroupProperties().stream()
                        .map(PipGroupPropertyContentGraphQlView::from)
                        .toList());
    }
}
