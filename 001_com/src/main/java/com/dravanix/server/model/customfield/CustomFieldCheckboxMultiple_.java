/*
 * JPA static metamodel for the checkbox-multiple entity; its attributes are inherited from
 * CustomFieldSelection_.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * CustomFieldCheckboxMultiple_ metamodel class.
 */
@StaticMetamodel(CustomFieldCheckboxMultiple.class)
public abstract class CustomFieldCheckboxMultiple_ extends CustomFieldSelection_ {

  /**
   * Populated by the JPA provider at startup; null before then.
   */
  public static volatile EntityType<CustomFieldCheckboxMultiple> class_;
}
