/*
 * Pairs a group property's name and value in an immutable GraphQL view, built only through from,
 * which copies both fields from a PipGroupProperty.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.graphql;

import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipGroupProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PipGroupPropertyContentGraphQlView {
    String name;
    String value;

    public static PipGroupPropertyContentGraphQlView from(PipGroupProperty pipGroupProperty){
        return new PipGroupPropertyContentGraphQlView(pipGroupProperty.getName(), pipGroupProperty.getValue());
    }
}
