/*
 * Immutable view of a delivery share, holding its uuid and views of those of its deliveries that
 * have a recipient.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.graphql;

import com.dravanix.model.IDeliveryShare;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeliveryShareGraphQlView {

  @NonNull
  String uuid;

  @NonNull
  List<DeliveryGraphQlView> deliveries;


  public static DeliveryShareGraphQlView from(IDeliveryShare deliveryShare) {
    // Deliveries without a recipient are dropped, because DeliveryGraphQlView.from reads the
    // recipient's address and would fail on null.
    var deliveries = deliveryShare.getDeliveries().stream()
        .filter(x -> x.getRecipient() != null)
        .map(DeliveryGraphQlView::from)
        .toList();

    return new DeliveryShareGraphQlView(deliveryShare.getUuid(), deliveries);
  }
}
