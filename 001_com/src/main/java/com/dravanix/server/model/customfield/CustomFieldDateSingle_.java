/*
 * JPA static metamodel for the single-date entity; its default date attribute comes from
 * CustomFieldDate_.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * CustomFieldDateSingle_ metamodel class.
 */
@StaticMetamodel(CustomFieldDateSingle.class)
public abstract class CustomFieldDateSingle_ extends CustomFieldDate_ {

  /**
   * Set by the JPA provider at bootstrap.
   */
  public static volatile EntityType<CustomFieldDateSingle> class_;
}
