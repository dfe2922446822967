/*
 * Persists one numbered piece of a stored deliverable as a cached JPA entity, recording both a
 * content length and a separate transfer length and hash, plus the storage slot that holds it. The
 * constructors chain into one field-setting constructor. Both equals and hashCode rest on the same
 * four fields: transfer hash, transfer length, index and storage slot. So the deliverable UUID and
 * content length play no part in identity.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.ISegment;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;

import java.util.Objects;

import lombok.NoArgsConstructor;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@NoArgsConstructor
@Entity
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Segment extends BaseEntity implements ISegment {

  private static final long serialVersionUID = -1804657159230517255L;

  /**
   * Starts at -1, so an instance built by the no-argument constructor (as JPA does before loading
   * columns) has no valid index until its stored value is filled in.
   */
  private int segmentIndex = -1;
  private String transferHash;
  @Column(length = 36)
  private String storageSlotUuid;
  private long transferLength;
  @Column(length = 36)
  private String deliverableUuid;
  private long contentLength;

  /**
   * Delegates to the four-argument constructor for the shared fields, then adds the two transfer
   * values that constructor leaves unset.
   */
  public Segment(String fileUuid, int segmentIndex, long contentLength, String transferHash,
      long transferLength, String storageSlotUuid) {
    this(fileUuid, segmentIndex, contentLength, storageSlotUuid);

    this.transferLength = transferLength;
    this.transferHash = transferHash;
  }

  /**
   * Leaves the transfer hash and storage slot null; they can be filled later through
   * setTransferHash and setStorageSlotUuid.
   */
  public Segment(String fileUuid, int segmentIndex, long contentLength, long transferLength) {
    this(fileUuid, segmentIndex, contentLength, null, transferLength, null);
  }

  public Segment(String fileUuid, int segmentIndex, long contentLength, String storageSlotUuid) {
    // The caller's file UUID is stored here and is what getDeliverableUuid later returns.
    this.deliverableUuid = fileUuid;
    this.segmentIndex = segmentIndex;
    this.contentLength = contentLength;
    this.storageSlotUuid = storageSlotUuid;
  }

  @Override
  public boolean equals(Object obj) {
    return super.doEquals(this, obj, (BaseEntity.EqualTester<Segment>) (segment, other) -> {
      if (!Objects.equals(segment.transferHash, other.transferHash))
        return false;
      if (!Objects.equals(segment.transferLength, other.transferLength))
        return false;
      if (!Objects.equals(segment.segmentIndex, other.segmentIndex))
        return false;
      return Objects.equals(segment.storageSlotUuid, other.storageSlotUuid);
    });
  }

  @Override
  public long getContentLength() {
    return this.contentLength;
  }

  @Override
  public String getDeliverableUuid() {
    return this.deliverableUuid;
  }

  /**
   * Reports the transfer length rather than contentLength, so callers wanting the content size
   * must use getContentLength instead.
   */
  @Override
  public long getLength() {
    return this.transferLength;
  }

  @Override
  public int getSegmentIndex() {
    return this.segmentIndex;
  }

  @Override
  public String getStorageSlotUuid() {
    return this.storageSlotUuid;
  }

  public void setStorageSlotUuid(String storageSlotUuid) {
    this.storageSlotUuid = storageSlotUuid;
  }

  @Override
  public String getTransferHash() {
    return this.transferHash;
  }

  @Override
  public void setTransferHash(String hash) {
    this.transferHash = hash;
  }

  @Override
  public Class<? extends IEntity> getType() {
    return ISegment.class;
  }

  @Override
  public int hashCode() {
    return super.doHashCode(transferHash, transferLength, segmentIndex, storageSlotUuid);
  }
}
