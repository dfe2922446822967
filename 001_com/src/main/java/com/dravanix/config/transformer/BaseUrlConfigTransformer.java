/*
 * Strips trailing slashes from the value of the base URL property.
 */
package com.dravanix.config.transformer;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;
import java.util.regex.Pattern;

public class BaseUrlConfigTransformer implements IConfigTransformer {

  /**
   * Matches one or more slashes just before the end, so "host/app//" becomes "host/app" and a
   * value of only slashes becomes empty.
   */
  private static final Pattern ENDING_SLASHES_PATTERN = Pattern.compile("/+(?=$)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

  @Override
  public boolean supports(final IPropertyDefinition propertyDefinition) {
    // Applies only to the "dravanix.base.url" property.
    return "dravanix.base.url".equals(propertyDefinition.getName());
  }

  @Override
  public Serializable transform(final Serializable value) {
    // The value must be a String; a value without trailing slashes is returned unchanged.
    return ENDING_SLASHES_PATTERN.matcher((String) value).replaceFirst("");
  }
}
