/*
 * Validates timeout strings made of one to four digits followed by a single unit letter.
 */
package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;
import java.util.regex.Pattern;

public class TimeoutConfigType extends StringConfigType implements Serializable {

  private static final long serialVersionUID = -5718305833012538456L;

  static final String MSG_KEY_ERROR_INVALID_TIMEOUT = "config.validation.error.invalid.timeout";

  @Override
  public void validate(final String value, final IPropertyDefinition propDef) {
    String propertyName = null;
    if (propDef != null) {
      propertyName = propDef.getName();
    }
    // Pattern.matches needs the whole string to match: "30s" and "9999d" pass, while "10000s", "5
    // m" and "5M" fail; a null value throws NullPointerException.
    if (!Pattern.matches("^\\d{1,4}[ydhms]$", value)) {
      throw new ConfigValidationException(propertyName,
        MSG_KEY_ERROR_INVALID_TIMEOUT, new Object[]{"Do not match timeout regex."});
    }

  }

}
