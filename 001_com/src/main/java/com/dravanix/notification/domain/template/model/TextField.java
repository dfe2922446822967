/*
 * Holds HTML-ready text for a template, built either by escaping raw input or by joining fields
 * already built.
 */
package com.dravanix.notification.domain.template.model;

import com.dravanix.notification.domain.template.infrastructure.HtmlTextEscaper;

import java.util.Arrays;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TextField implements MainBodyElement, Comparable<TextField> {

    @NonNull
    String text;

    public static TextField from(String text) {
        // Null input yields an empty text rather than failing the non-null field.
        if (text == null) {
            return new TextField("");
        } else {
            // line breaks become HTML breaks before lenient escaping
            return new TextField(HtmlTextEscaper.escapeLenient(text.replaceAll("(\r\n|\n)", "<br/>")));
        }
    }

    /**
     * Joins the texts with no separator and no further escaping, so fields holding "x" and "y"
     * give "xy"; no arguments give an empty text.
     */
    public static TextField from(TextField... textFieldsToConcat) {
        return new TextField(Arrays.stream(textFieldsToConcat)
                .map(TextField::getText)
                .collect(Collectors.joining()));
    }

    @Override
    public int compareTo(@NonNull TextField textField) {
        return text.compareTo(textField.getText());
    }
}
