/*
 * Same shape as TextField but built with strict escaping; it can also be derived from a TextField
 * by undoing that field's escaping and then escaping again strictly.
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
public class TextFieldStronglyEscaped implements MainBodyElement, Comparable<TextFieldStronglyEscaped> {

    @NonNull
    String text;

    public static TextFieldStronglyEscaped from(String text) {
        if (text == null) {
            return new TextFieldStronglyEscaped("");
        } else {
            // line breaks become HTML breaks before strict escaping
            return new TextFieldStronglyEscaped(HtmlTextEscaper.escapeStrict(text.replaceAll("(\r\n|\n)", "<br/>")));
        }
    }

    /**
     * Unescapes the lenient text back toward raw form, then sends it through from(String), so it
     * gets the same break conversion and strict escaping as raw input.
     */
    public static TextFieldStronglyEscaped from(TextField textField) {
        return TextFieldStronglyEscaped.from(HtmlTextEscaper.unescape(textField.getText()));
    }

    /**
     * Joins the already escaped texts in order with no separator; nothing is escaped again.
     */
    public static TextFieldStronglyEscaped from(TextFieldStronglyEscaped... textFieldsToConcat) {
        return new TextFieldStronglyEscaped(Arrays.stream(textFieldsToConcat)
                .map(TextFieldStronglyEscaped::getText)
                .collect(Collectors.joining()));
    }

    @Override
    public int compareTo(@NonNull TextFieldStronglyEscaped textField) {
        return text.compareTo(textField.getText());
    }
}
