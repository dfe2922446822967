/*
 * Models a shared folder as a Folder subtype stored under discriminator value 3, adding security
 * level, creator, expiry, public key data and a set of memberships, one of which may be flagged as
 * owner. Memberships are saved through cascade and deleted when dropped from the set. setOwner
 * keeps each membership's owner flag in step with the owner reference. The public key hash is
 * filled lazily from the public key on first read, and equals and hashCode compare the same ten
 * fields.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.envers.NotAudited;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@DiscriminatorValue(value = "3")
public class Share extends Folder implements IShare, Serializable {

  public static final int TYPE_SHARE = 3;
  private static final long serialVersionUID = 7748262362024448293L;
  /**
   * The membership's share field is the owning side of this mapping, so an added membership is
   * linked in the database only if it points back to this share. Removing one from the set deletes
   * it through orphanRemoval.
   */
  @OneToMany(mappedBy = "share", targetEntity = ShareMembership.class,
  orphanRemoval = true)
  @Cascade({ CascadeType.SAVE_UPDATE })
  @NotAudited
  private final Set<IShareMembership> shareMemberships = new HashSet<>();
  /**
   * Expiration period in milliseconds, counted from the creation date.
   */
  protected long expirationPeriod = 0;
  private int securityLevel;
  @Column(length = 36)
  private String createdBy;
  private Long createdDate;
  private String publicKey;
  @Column(length = 137)
  private String publicKeyHash;
  private String publicKeyLock;
  @Column(length = 36)
  private String identifier;
  @ManyToOne(targetEntity = ShareMembership.class)
  @Cascade(CascadeType.SAVE_UPDATE)
  @NotAudited
  private IShareMembership owner;
  /**
   * The current state of the review.
   */
  @Getter
  @Setter
  protected int reviewResult = 0;

  public Share(String name) {
    super(name);
  }

  public Share(String name, int securityLevel) {
    this(name);
    this.securityLevel = securityLevel;
  }

  @Override
  public void addShareMembership(IShareMembership shareMembership) {
    this.shareMemberships.add(shareMembership);
  }

  @Override
  public boolean equals(Object obj) {
    return super.doEquals(this, obj, (BaseEntity.EqualTester<Share>) (share, other) -> {
      if (!Objects.equals(share.createdBy, other.createdBy))
        return false;
      if (!Objects.equals(share.createdDate, other.createdDate))
        return false;
      if (!Objects.equals(share.expirationPeriod, other.expirationPeriod))
        return false;
      if (!Objects.equals(share.identifier, other.identifier))
        return false;
      if (!Objects.equals(share.owner, other.owner))
        return false;
      if (!Objects.equals(share.publicKey, other.publicKey))
        return false;
      if (!Objects.equals(share.publicKeyHash, other.publicKeyHash))
        return false;
      if (!Objects.equals(share.publicKeyLock, other.publicKeyLock))
        return false;
      if (!Objects.equals(share.securityLevel, other.securityLevel))
        return false;
      return Objects.equals(share.shareMemberships, other.shareMemberships);
    });
  }

  /**
   * Requires a non-empty public key, failing through Assert otherwise, and overwrites any stored
   * hash with the SHA-512 result of the current key.
   */
  public void generatePublicKeyHash() {
    Assert.notNullOrEmpty(this.publicKey,
        "A public key must be associated with this object in order to create its hash.");
    this.publicKeyHash = HashUtil.createSHA512(this.publicKey);
  }

  @Override
  public String getAddress() {
    return "share://" + getUuid();
  }

  @Override
  public String getCreatedBy() {
    return createdBy;
  }

  @Override
  public Long getCreatedDate() {
    return createdDate;
  }

  /**
   * Unboxes createdDate, so a creation date must be set. With createdDate 1000 and
   * expirationPeriod 500 the result is 1500; the default period of 0 makes expiry equal to
   * creation.
   */
  @Override
  public long getExpirationDate() {
    return createdDate + expirationPeriod;
  }

  @Override
  public long getExpirationPeriod() {
    return expirationPeriod;
  }

  public String getIdentifier() {
    return this.identifier;
  }

  @Override
  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  @Override
  public IShareMembership getOwner() {
    return this.owner;
  }

  /**
   * Both the old and new owner must be ShareMembership instances because of the casts. The old
   * flag is cleared before the new one is set, so passing the current owner again leaves its flag
   * true. The new owner is not added to shareMemberships here.
   */
  @Override
  public void setOwner(IShareMembership newOwner) {
    if (owner != null) {
      ((ShareMembership) owner).setOwner(false);
    }
    if (newOwner != null) {
      ((ShareMembership) newOwner).setOwner(true);
    }
    this.owner = newOwner;
  }

  public String getPublicKey() {
    return this.publicKey;
  }

  @Override
  public String getPublicKeyHash() {
    // This getter has a side effect: a missing hash is computed and stored whenever a key exists,
    // so the result stays null or empty only while the key does too.
    if (StringUtils.isEmpty(this.publicKeyHash) && StringUtils.isNotEmpty(this.publicKey)) {
      generatePublicKeyHash();
    }
    return this.publicKeyHash;
  }

  public String getPublicKeyLock() {
    return this.publicKeyLock;
  }

  @Override
  public int getSecurityLevel() {
    return this.securityLevel;
  }

  @Override
  public Set<IShareMembership> getShareMemberships() {
    return shareMemberships;
  }

  @Override
  public Class<? extends IEntity> getType() {
    return Share.class;
  }

  @Override
  public int hashCode() {
    return super.doHashCode(createdBy, createdDate, expirationPeriod, identifier, owner,
        publicKey, publicKeyHash, publicKeyLock, securityLevel, shareMemberships);
  }

  @Override
  public boolean isEncrypted() {
    // Decided by threshold alone: level 20 or higher counts as encrypted, so 19 does not and 25
    // does.
    return this.securityLevel >= 20;
  }

  /**
   * Passes the same value to setShareId before the base setter, so the two IDs stay equal.
   */
  @Override
  public void setId(Long id) {
    this.setShareId(id);
    super.setId(id);
  }

  @Override
  public List<Integer> getAllStates() {
    return List.of(0, 20, // NOSONAR
        26,
        27,
        28, 30);
  }

}
