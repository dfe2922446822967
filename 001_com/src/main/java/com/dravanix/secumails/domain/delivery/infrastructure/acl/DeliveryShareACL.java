package com.dravanix.secumails.domain.delivery.infrastructure.acl;

import com.dravanix.model.IDeliveryShare;
import com.dravanix.secumails.domain.delivery.application.IDeliveryShareACL;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.util.Assert;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DeliveryShareACL implements IDeliveryShareACL {

  private final IDeliveryShareRepository deliveryShareRepository;

  @Override
  public Page<DeliveryShareWrapper> findAllByAtLeastDeliveryStateAndRecipientAddressAndFilterBySearchTermInRecipientOrSubject(
    int maxDeliveryStateFromStateFilter,
    String address,
    String senderOrSubjectSearchTerm,
    PageRequest pageRequest
  ) {
    // The state value and search term pass through unchanged. Page.map wraps each share while
    // keeping the paging metadata.
    return deliveryShareRepository.findAllByAtLeastDeliveryStateAndRecipientAddressAndFilterBySearchTermInRecipientOrSubject(
      maxDeliveryStateFromStateFilter,
      address,
      senderOrSubjectSearchTerm,
      pageRequest
    )
      .map(DeliveryShareWrapper::new);
  }

  /**
   * Gets the delivery share for given delivery id
   * @param deliveryUuid Delivery to base search for
   * @return the delivery share linked to the created delivery
   */
  @Override
  public DeliveryShareWrapper getDeliveryShareWrapperByDeliveryId(String deliveryUuid) {
    IDeliveryShare share = deliveryShareRepository.findByDeliveryUuid(deliveryUuid);
    // A missing share fails here, so the returned wrapper never holds null.
    Assert.notNull(share, "Could not find deliveryShare by deliveryUuid: " + deliveryUuid);
    return new DeliveryShareWrapper(share);
  }

  /**
   * Gets the delivery share for given delivery share id
   * @param deliveryShareUuid DeliveryShare to base search for
   * @param userUuid uuid of the user who sent delivery
   * @return the delivery share linked to the created delivery
   */
  @Override
  public DeliveryShareWrapper getDeliveryShareWrapperByDeliveryShareId(
    String deliveryShareUuid,
    String userUuid
  ) {
    // The lookup also requires the creator to match userUuid, so another user's share is reported
    // as not found.
    IDeliveryShare share = deliveryShareRepository.findByUuidAndCreatedBy(
      deliveryShareUuid,
      userUuid
    );
    Assert.notNull(
      share,
      "Could not find deliveryShare for logged in user by deliveryShareUuid: " + deliveryShareUuid
    );
    return new DeliveryShareWrapper(share);
  }
}
