/*
 * Static JPA metamodel for the file field entity, exposing its size limit and allowed types for
 * type-safe criteria queries.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * CustomFieldFile_ metamodel class.
 */
@StaticMetamodel(CustomFieldFile.class)
public abstract class CustomFieldFile_ extends SecuFormCustomField_ {

  /**
   * These names must match the entity field names for string-based paths.
   */
  public static final String MAX_FILE_SIZE = "maxFileSize";
  public static final String ALLOWED_FILE_TYPES = "allowedFileTypes";

  /**
   * Integer, the boxed form of the entity's primitive int.
   */
  public static volatile SingularAttribute<CustomFieldFile, Integer> maxFileSize;
  public static volatile SingularAttribute<CustomFieldFile, String> allowedFileTypes;
  /**
   * Populated by the JPA provider at startup.
   */
  public static volatile EntityType<CustomFieldFile> class_;
}
