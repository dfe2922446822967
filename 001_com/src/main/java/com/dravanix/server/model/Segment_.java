/*
 * Declares the JPA static metamodel for Segment. The string constants give each persistent
 * attribute's name for string-based criteria paths. The volatile attribute fields stay null until
 * the persistence provider fills them at startup, so typed criteria built from them need a running
 * persistence unit.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value=Segment.class)
public abstract class Segment_ extends BaseEntity_ {

  public static final String STORAGE_SLOT_UUID = "storageSlotUuid";
  public static final String DELIVERABLE_UUID = "deliverableUuid";
  public static final String SEGMENT_INDEX = "segmentIndex";
  public static final String CONTENT_LENGTH = "contentLength";
  public static final String TRANSFER_LENGTH = "transferLength";
  public static final String TRANSFER_HASH = "transferHash";

  public static volatile SingularAttribute<Segment, String> storageSlotUuid;
  public static volatile SingularAttribute<Segment, String> deliverableUuid;
  public static volatile SingularAttribute<Segment, Integer> segmentIndex;
  public static volatile SingularAttribute<Segment, Long> contentLength;
  public static volatile EntityType<Segment> class_;
  /**
   * Typed as Long to match the primitive long field, since metamodel attribute types use the boxed
   * wrappers.
   */
  public static volatile SingularAttribute<Segment, Long> transferLength;
  public static volatile SingularAttribute<Segment, String> transferHash;
}
