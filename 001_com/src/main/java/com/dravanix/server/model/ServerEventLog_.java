/*
 * Holds the JPA static metamodel for the two columns ServerEventLog adds; inherited event data
 * attributes come from EventBaseData_, and the provider fills the volatile fields at startup.
 */
package com.dravanix.server.model;

import com.dravanix.model.Event;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = ServerEventLog.class)
public abstract class ServerEventLog_ extends EventBaseData_ {

  public static final String DESCRIPTION = "description";
  public static final String EVENT_NAME = "eventName";

  public static volatile SingularAttribute<ServerEventLog, String> description;
  public static volatile SingularAttribute<ServerEventLog, Event> eventName;
  public static volatile EntityType<ServerEventLog> class_;
}
