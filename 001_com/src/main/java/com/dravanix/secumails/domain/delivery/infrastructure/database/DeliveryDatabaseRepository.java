/*
 * Implements the Deliveries port over two persistence repositories. Domain ids and the user are
 * converted to the string keys the repositories take, and nullable single-row results are wrapped
 * in Optional.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.database;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.secumails.domain.delivery.model.Deliveries;
import com.dravanix.secumails.domain.delivery.model.DeliveryShareId;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class DeliveryDatabaseRepository implements Deliveries {

  private final IDeliveryShareRepository deliveryShareRepository;
  private final IDeliveryRepository deliveryRepository;

  @Override
  public List<IDeliveryShare> findAllByUuidInAndCreatedBy(
      List<DeliveryShareId> deliveryShareIds, SecutransferUser user) {

    // Each DeliveryShareId and the user's nested id are turned into strings, so an empty id list
    // is passed on as an empty list.
    return deliveryShareRepository.findAllByUuidInAndCreatedBy(
      deliveryShareIds.stream().map(x -> x.getId().toString()).toList(),
      user.getId().getId().toString()
    );
  }

  @Override
  public Optional<IDelivery> findDeliveryByUuid(String deliveryUuid) {
    return Optional.ofNullable(deliveryRepository.findByUuid(deliveryUuid));
  }

  @Override
  public Optional<IDeliveryShare> findDeliveryShareByUuid(String deliveryUuid) {
    // Queries the share repository by delivery uuid, not by share uuid, and a null result becomes
    // empty.
    return Optional.ofNullable(deliveryShareRepository.findByDeliveryUuid(deliveryUuid));
  }
}
