package com.dravanix.server.dao.hibernate;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores a list of strings without commas, such as e-mail addresses, as one comma separated
 * column, e.g. [a@x.de, b@y.de] as "a@x.de,b@y.de". Null stays null and an empty list is "".
 */
@Converter
public class StringListConverter implements AttributeConverter<List<String>, String> {

    private static final String SEPARATOR = ",";

    @Override
    public String convertToDatabaseColumn(final List<String> values) {
        return values == null ? null : String.join(SEPARATOR, values);
    }

    @Override
    public List<String> convertToEntityAttribute(final String column) {
        if (column == null) {
            return null;
        }
        if (column.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(column.split(SEPARATOR, -1)));
    }
}
