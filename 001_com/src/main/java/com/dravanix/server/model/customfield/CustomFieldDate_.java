/*
 * Static JPA metamodel for the abstract date base, inherited by both the single-date and
 * date-range metamodels.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * CustomFieldDate_ metamodel class.
 */
@StaticMetamodel(CustomFieldDate.class)
public abstract class CustomFieldDate_ extends SecuFormCustomField_ {

  /**
   * Must match the entity field name for string-based paths.
   */
  public static final String DEFAULT_VALUE_DATE = "defaultValueDate";

  /**
   * Long, matching the stored epoch-millisecond value rather than the String getDefaultValue
   * returns.
   */
  public static volatile SingularAttribute<CustomFieldDate, Long> defaultValueDate;
  public static volatile EntityType<CustomFieldDate> class_;
}
