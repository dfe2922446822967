/*
 * Static JPA metamodel for the text-default base entity, exposing its default text for type-safe
 * criteria queries.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * CustomFieldDefaultValueText_ metamodel class.
 */
@StaticMetamodel(CustomFieldDefaultValueText.class)
public abstract class CustomFieldDefaultValueText_ extends SecuFormCustomField_ {

  /**
   * Must match the entity field name defaultValueText.
   */
  public static final String DEFAULT_VALUE_TEXT = "defaultValueText";

  public static volatile EntityType<CustomFieldDefaultValueText> class_;
  /**
   * The backing column is declared with length Integer.MAX_VALUE / 128, which integer division
   * makes 16777215 characters.
   */
  public static volatile SingularAttribute<CustomFieldDefaultValueText, String> defaultValueText;
}
