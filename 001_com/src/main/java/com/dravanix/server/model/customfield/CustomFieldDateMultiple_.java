/*
 * Static JPA metamodel for the date-range entity, adding the end-date default to the default date
 * attribute inherited from CustomFieldDate_.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * CustomFieldDateMultiple_ metamodel class.
 */
@StaticMetamodel(CustomFieldDateMultiple.class)
public abstract class CustomFieldDateMultiple_ extends CustomFieldDate_ {

  /**
   * Must equal the entity field name defaultValueDateEnd for name-based lookups.
   */
  public static final String DEFAULT_VALUE_DATE_END = "defaultValueDateEnd";

  /**
   * Long because the entity stores epoch milliseconds, although its getter and setter expose a
   * yyyy-MM-dd String.
   */
  public static volatile SingularAttribute<CustomFieldDateMultiple, Long> defaultValueDateEnd;
  public static volatile EntityType<CustomFieldDateMultiple> class_;
}
