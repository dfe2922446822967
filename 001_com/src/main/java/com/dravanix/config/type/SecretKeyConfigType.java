/*
 * Converts between AES keys and their Base64 string form. Parsing decodes the trimmed string into
 * a SecretKeySpec, and formatting encodes the key's raw bytes. Values that are not a SecretKey
 * fall back to the inherited formatting.
 */
package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;
import java.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * An AES {@link SecretKey}, such as the storage key. The string form is the Base64 encoded key.
 */
public class SecretKeyConfigType extends AbstractConfigType {

    private static final long serialVersionUID = 4306587411924398811L;

    private static final String ALGORITHM = "AES";

    @Override
    public Serializable convertFromString(final String value, final IPropertyDefinition propertyDefinition) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        // On malformed Base64 the decoder throws IllegalArgumentException, which is the exception
        // the interface names for strings that are no value of the type.
        return new SecretKeySpec(Base64.getDecoder().decode(value.trim()), ALGORITHM);
    }

    @Override
    public String convertToString(final Serializable value, final IPropertyDefinition propertyDefinition) {
        if (value instanceof SecretKey secretKey) {
            // getEncoded yields the raw key bytes, so formatting and then parsing again gives a
            // key with the same bytes and the AES algorithm.
            return Base64.getEncoder().encodeToString(secretKey.getEncoded());
        }
        return super.convertToString(value, propertyDefinition);
    }
}
