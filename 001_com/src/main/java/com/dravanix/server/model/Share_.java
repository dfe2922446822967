/*
 * Provides the JPA static metamodel for Share, adding its own attributes to those inherited from
 * Folder_. The string constants name the attributes for criteria paths, and the persistence
 * provider fills the volatile fields at startup.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = Share.class)
public abstract class Share_ extends Folder_ {

  public static final String EXPIRATION_PERIOD = "expirationPeriod";
  public static final String SECURITY_LEVEL = "securityLevel";
  public static final String OWNER = "owner";
  public static final String SHARE_MEMBERSHIPS = "shareMemberships";
  public static final String IDENTIFIER = "identifier";
  public static final String CREATED_DATE = "createdDate";
  public static final String CREATED_BY = "createdBy";
  public static final String REVIEW_RESULT = "reviewResult";
  public static final String PUBLIC_KEY_LOCK = "publicKeyLock";
  public static final String PUBLIC_KEY = "publicKey";
  public static final String PUBLIC_KEY_HASH = "publicKeyHash";

  public static volatile SingularAttribute<Share, Long> expirationPeriod;
  public static volatile SingularAttribute<Share, Integer> securityLevel;
  /**
   * Uses the concrete ShareMembership type, the target entity of the relation, so criteria joins
   * reach membership attributes directly.
   */
  public static volatile SingularAttribute<Share, ShareMembership> owner;
  /**
   * A SetAttribute rather than a SingularAttribute because the field is a collection, so queries
   * must join it to reach single memberships.
   */
  public static volatile SetAttribute<Share, ShareMembership> shareMemberships;
  public static volatile SingularAttribute<Share, String> identifier;
  public static volatile SingularAttribute<Share, Long> createdDate;
  public static volatile SingularAttribute<Share, String> createdBy;
  public static volatile SingularAttribute<Share, Integer> reviewResult;
  public static volatile SingularAttribute<Share, String> publicKeyLock;
  public static volatile SingularAttribute<Share, String> publicKey;
  public static volatile EntityType<Share> class_;
  public static volatile SingularAttribute<Share, String> publicKeyHash;
}
