/*
 * Validates that a string value parses as a Quartz cron expression.
 */
package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;
import java.text.ParseException;

import org.quartz.CronExpression;

public class CronConfigType extends StringConfigType implements Serializable {

  private static final long serialVersionUID = -2814405307920214492L;

  public static final String MSG_KEY_ERROR_INVALID_CRON = "config.validation.error.invalid.cron";

  @Override
  public void validate(final String value, final IPropertyDefinition propDef) {
    // propDef may be null, in which case the validation error carries a null property name.
    String propertyName = null;
    if (propDef != null) {
      propertyName = propDef.getName();
    }
    try {
      // The parsed expression is discarded; constructing it is the check, and its ParseException
      // message becomes the argument of the validation error.
      new CronExpression(value);
    } catch (final ParseException e) {
      throw new ConfigValidationException(propertyName, MSG_KEY_ERROR_INVALID_CRON, new Object[]{e.getMessage()});
    }
  }

}
