/*
 * Defines the JPA static metamodel for ShareMembership, naming each persistent attribute as a
 * string constant and exposing typed attributes that the provider fills at startup for criteria
 * queries. The transient oldState has no entry because it is not persisted.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value=ShareMembership.class)
public abstract class ShareMembership_ extends BasePropertyAwareEntity_ {

  public static final String CREATED_DATE = "createdDate";
  public static final String IS_OWNER = "isOwner";
  public static final String CREATED_BY = "createdBy";
  public static final String SHARE_MEMBER = "shareMember";
  public static final String SHARE = "share";
  public static final String STATE = "state";
  public static final String STATE_CHANGED_TIMESTAMP = "stateChangedTimestamp";
  
  public static volatile SingularAttribute<ShareMembership, Long> createdDate;
  public static volatile SingularAttribute<ShareMembership, Boolean> isOwner;
  public static volatile SingularAttribute<ShareMembership, String> createdBy;
  /**
   * Typed with the concrete User and Share classes that the entity's relations target, rather than
   * the interface types of the fields.
   */
  public static volatile SingularAttribute<ShareMembership, User> shareMember;
  public static volatile SingularAttribute<ShareMembership, Share> share;
  public static volatile SingularAttribute<ShareMembership, Integer> state;
  public static volatile SingularAttribute<ShareMembership, Long> stateChangedTimestamp;
  public static volatile EntityType<ShareMembership> class_;
  
}
