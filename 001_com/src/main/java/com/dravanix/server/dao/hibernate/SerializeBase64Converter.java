/*
 * JPA attribute converter that stores any Serializable attribute as a string column. Writing
 * passes the value to SerializeUtil.toBase64, and reading passes the column text to
 * SerializeUtil.readObject. Any exception from either call is rethrown as ConfigException, keeping
 * the original as the cause.
 */
package com.dravanix.server.dao.hibernate;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.util.SerializeUtil;

import jakarta.persistence.AttributeConverter;
import jakarta.persistence.Converter;

import java.io.Serializable;

@Converter
public class SerializeBase64Converter implements AttributeConverter<Serializable, String> {

    @Override
    public String convertToDatabaseColumn(Serializable value) {
        // Null short-circuits here and in convertToEntityAttribute, so SerializeUtil never sees
        // null and a null attribute stays SQL NULL.
        if (value == null) {
            return null;
        }
        return convertToBase64(value);
    }

    @Override
    public Serializable convertToEntityAttribute(String base64String) {
        if (base64String == null) {
            return null;
        }
        return convertFromBase64(base64String);
    }

    private Serializable convertFromBase64(String valueBase64) {
        try {
            return SerializeUtil.readObject(valueBase64);
        } catch (Exception e) {
            throw new ConfigException("Could not deserialize property", e);
        }
    }

    private String convertToBase64(Serializable value) {
        try {
            return SerializeUtil.toBase64(value);
        } catch (Exception e) {
            throw new ConfigException("Could not serialize property", e);
        }
    }
}
