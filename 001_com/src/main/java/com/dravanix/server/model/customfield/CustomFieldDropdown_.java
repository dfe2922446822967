/*
 * JPA static metamodel for the dropdown entity; its attributes are inherited from
 * CustomFieldSelection_.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * CustomFieldDropdown_ metamodel class.
 */
@StaticMetamodel(CustomFieldDropdown.class)
public abstract class CustomFieldDropdown_ extends CustomFieldSelection_ {

  /**
   * Populated by the JPA provider at startup.
   */
  public static volatile EntityType<CustomFieldDropdown> class_;
}
