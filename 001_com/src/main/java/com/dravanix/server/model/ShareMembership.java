/*
 * Links one member to one share as a cached entity, holding an owner flag, a numeric state and the
 * time that state last changed. The constructor and setState both stamp stateChangedTimestamp with
 * the current clock. oldState is transient and lives only in memory. Share.setOwner drives the
 * owner flag through the setOwner method Lombok generates for isOwner.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Transient;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Getter
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Cacheable
public class ShareMembership extends BasePropertyAwareEntity
    implements IShareMembership, Serializable {

  private static final long serialVersionUID = -7471549547773156325L;

  @ManyToOne(targetEntity = User.class, fetch = FetchType.LAZY)
  private IShareMember shareMember;
  /**
   * Owning side of Share.shareMemberships, joined through NODE_ID. It is required, so a membership
   * cannot be stored without a share.
   */
  @ManyToOne(targetEntity = Share.class, fetch = FetchType.LAZY, optional = false)
  @JoinColumn(name = "NODE_ID")
  private IShare share;
  @Setter
  private boolean isOwner;
  /**
   * Stays -1 only for instances from the no-argument constructor, until JPA loads the stored
   * value; new memberships also start in state 10.
   */
  private long stateChangedTimestamp = -1;
  private int state = 10;
  @Setter
  @Transient
  private int oldState = -1;
  @Column(length = 36)
  private String createdBy;
  private Long createdDate;

  /**
   * Passing true for isOwner here does not update the share's owner reference; Share.setOwner
   * handles both sides.
   */
  public ShareMembership(IShareMember shareMember, boolean isOwner, IShare share) {
    this.shareMember = shareMember;
    this.isOwner = isOwner;
    this.stateChangedTimestamp = System.currentTimeMillis();
    this.share = share;
  }

  public ShareMembership(IShareMember shareMember, IShare share) {
    this(shareMember, false, share);
  }

  @Override
  public boolean isOwner() {
    return this.isOwner;
  }

  @Override
  public void setState(int state) {
    this.stateChangedTimestamp = System.currentTimeMillis();
    this.state = state;
  }

  @Override
  public Class<? extends IEntity> getType() {
    return ShareMembership.class;
  }
}
