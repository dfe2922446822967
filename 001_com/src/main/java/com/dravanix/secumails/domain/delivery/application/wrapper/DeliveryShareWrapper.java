package com.dravanix.secumails.domain.delivery.application.wrapper;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IStateAware;
import com.dravanix.secumails.domain.delivery.application.dto.DeliveryState;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.ContactInformation;
import com.dravanix.server.model.User;
import com.dravanix.server.util.TfaUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

/**
 * Wrapper for the iDeliveryShare interface. Ensures that nullable fields always get either an
 * empty Optional or default value
 */
@AllArgsConstructor
public class DeliveryShareWrapper {
  private IDeliveryShare deliveryShare;

  /**
   * A delivery without a recipient counts as the sender's own copy. Every recipient-based method
   * below relies on this.
   */
  private static boolean isDeliveryForSender(IDelivery d) {
    return d.getRecipient() == null;
  }
  /**
   * Returns true if any user without tfa is obligated for phone number based tfa
   */
  public boolean anyRecipientDARObligatedWithoutPhone() {
    // The sender delivery is included, so the cast user passed on may be null. A null deliveries
    // collection throws NullPointerException here.
    return deliveryShare.getDeliveries()
      .stream()
      .anyMatch(delivery -> TfaUtil.isTfaObligatedUserWithoutPhone((User) delivery.getRecipient()));
  }

  /**
   * Returns creation date
   * @return timestamp
   */
  public Long getCreatedDate() {
    return deliveryShare.getCreatedDate();
  }

  /**
   * Creates and returns as ContactInformation the name and email address in any delivery in a share
   */
  public List<ContactInformation> getContactInformationList() {
    // The null filter drops the sender delivery, so only recipients appear. Stream.toList returns
    // an unmodifiable list.
    return this.deliveryShare.getDeliveries()
      .stream()
      .map(IDelivery::getRecipient)
      .filter(Objects::nonNull)
      .map(ContactInformation::from)
      .toList();
  }

  /**
   * Get the delivery corresponding to the sender or empty Optional
   * @return A optional holding the found delivery corresponding to the sender within a delivery
   * share
   */
  public Optional<IDelivery> getDeliveryForSender() {
    // Wrapping in Optional turns a null deliveries collection into an empty result rather than an
    // exception.
    return Optional.ofNullable(deliveryShare.getDeliveries())
      .stream()
      .flatMap(Collection::stream)
      .filter(DeliveryShareWrapper::isDeliveryForSender)
      .findFirst();
  }

  /**
   * Returns the first delivery that matches the address or empty Optional if none match
   * @param address Address of the recipient
   * @return A optional holding the found delivery
   */
  public Optional<IDelivery> getDeliveryForUser(String address) {
    // Address matching ignores case. Deliveries without a recipient are skipped before
    // getAddress() is called on them.
    return deliveryShare.getDeliveries()
      .stream()
      .filter(delivery ->
        delivery.getRecipient() != null && delivery.getRecipient().getAddress().equalsIgnoreCase(address)
      )
      .findFirst();
  }

  /**
   * Returns the lowest delivery state of any recipient (represents the overall delivery state).
   * Since sender delivery and user deliveries are counted separately the sender should not count towards the state.
   * @return The delivery state of the deliveryShare
   * @throws java.util.NoSuchElementException if delivery shares do not any contain deliveries
   */
  public DeliveryState getDeliveryState() {
    // The least advanced recipient decides the share's state. A share holding only the sender
    // delivery leaves no values, and orElseThrow raises NoSuchElementException.
    return DeliveryState.fromCode(
      deliveryShare.getDeliveries()
        .stream()
        .filter(delivery -> !isDeliveryForSender(delivery))
        .mapToInt(IStateAware::getState)
        .min()
        .orElseThrow()
    );
  }

  /**
   * Returns the value of expirationPeriod
   * @return timestamp
   */
  public Long getExpirationPeriod() {
    return this.deliveryShare.getExpirationPeriod();
  }

  /**
   * Get the first delivery or an empty optional
   * @return A optional holding the first delivery
   */
  public Optional<IDelivery> getFirstDelivery() {
    // This uses the same null guard as getDeliveryForSender. Which delivery comes first follows
    // the collection's iteration order and may be the sender's.
    return Optional.ofNullable(deliveryShare.getDeliveries()).stream().flatMap(Collection::stream).findFirst();
  }

  /**
   * Returns the value of reviewResult
   * @return integer matching ReviewResult for deliveryShare
   */
  public int getReviewResult() {
    return this.deliveryShare.getReviewResult();
  }

  public int getSecurityLevel() {
    return this.deliveryShare.getSecurityLevel();
  }

  /**
   * Returns the value of shareId
   * @return long
   */
  public long getShareId() {
    return this.deliveryShare.getShareId();
  }

  /**
   * Returns the value of uuid
   * @return String
   */
  public String getUuid() {
    return this.deliveryShare.getUuid();
  }

  /** Checks if the share is encrypted depending on the security level */
  public boolean isDeliveryEncrypted() {
    // The threshold is inclusive: level 20 counts as encrypted, 19 does not.
    return this.deliveryShare.getSecurityLevel() >= 20;
  }
}
