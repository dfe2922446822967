/*
 * Immutable view of one delivery, created only through from, holding its uuid and recipient
 * address. Lombok's @NonNull makes construction throw NullPointerException if either value is
 * null.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.graphql;

import com.dravanix.model.IDelivery;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeliveryGraphQlView {

  @NonNull
  String uuid;

  @NonNull
  String recipientEmail;


  public static DeliveryGraphQlView from(IDelivery delivery) {
    return new DeliveryGraphQlView(delivery.getUuid(), delivery.getRecipient().getAddress());
  }
}
