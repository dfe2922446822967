package com.dravanix.secumails.domain.delivery.infrastructure.acl;

import com.dravanix.model.IDelivery;
import com.dravanix.service.IDeliveryService;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@Log4j2
public class DeliveryServiceACL {

  IDeliveryService deliveryService;

  public DeliveryServiceACL(@Qualifier("deliveryService") IDeliveryService deliveryService) {
    this.deliveryService = deliveryService;
  }

  /**
   * Marks the given inbox delivery as read, does nothing if the delivery is null
   * @param delivery The delivery to set as read
   * @param containsFiles Does the message contain files
   */
  public void markDeliveryAsRead(IDelivery delivery, boolean containsFiles) {
    // A null delivery is a no-op rather than an error.
    if (delivery == null) {
      return;
    }

    // The delivery is marked through its message uuid, so a delivery without a message throws
    // NullPointerException.
    deliveryService.markDeliveryRead(delivery.getMessage().getUuid(), containsFiles);
  }
}
