/*
 * Static JPA metamodel for CustomFieldCheckbox, adding its boolean default value to the inherited
 * SecuFormCustomField_ attributes for type-safe criteria queries.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * CustomFieldCheckbox_ metamodel class.
 */
@StaticMetamodel(CustomFieldCheckbox.class)
public abstract class CustomFieldCheckbox_ extends SecuFormCustomField_ {

  /**
   * Must match the entity field name exactly for string-based attribute paths.
   */
  public static final String DEFAULT_VALUE_BOOLEAN = "defaultValueBoolean";

  /**
   * Typed Boolean, matching the stored field, not the String getDefaultValue returns.
   */
  public static volatile SingularAttribute<CustomFieldCheckbox, Boolean> defaultValueBoolean;
  public static volatile EntityType<CustomFieldCheckbox> class_;
}
