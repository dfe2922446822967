/*
 * Static JPA metamodel for the email field entity, adding the notification flag to the text-input
 * attributes inherited from CustomFieldTextInput_.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * CustomFieldEmail_ metamodel class.
 */
@StaticMetamodel(CustomFieldEmail.class)
public abstract class CustomFieldEmail_ extends CustomFieldTextInput_ {

  /**
   * Must match the entity field name for name-based paths.
   */
  public static final String SEND_NOTIFICATION = "sendNotification";

  /**
   * Boxed Boolean because metamodel attributes use the wrapper for the entity's primitive boolean.
   */
  public static volatile SingularAttribute<CustomFieldEmail, Boolean> sendNotification;
  public static volatile EntityType<CustomFieldEmail> class_;
}
