package com.dravanix.secumails.domain.delivery.infrastructure.acl;

import com.dravanix.secumails.domain.delivery.application.IOutboxDeliveryShareACL;
import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

/**
 * Outbox queries are kept separate from DeliveryShareACL behind their own interface.
 */
@Service
@AllArgsConstructor
public class OutboxDeliveryShareACL implements IOutboxDeliveryShareACL {

  private final IDeliveryShareRepository deliveryShareRepository;

  /**
   * Gets a (paged) list of DeliverySharesWrapper for specified state and logged in user
   * @param stateFilterIfPresent Maximum delivery state in which a deliveryShare should be included
   * into the list
   * @param loggedInUserId Logged in user to base search for
   * @param recipientOrSubjectSearchTerm String to search for inside recipient address and/or
   * subject of delivery
   * @param pageRequest Paging information
   * @return All outbox delivery shares
   */
  @Override
  public Page<DeliveryShareWrapper> findAllByCreatedByAndStateLessThanAndSearchTerm(
    Integer stateFilterIfPresent,
    String loggedInUserId,
    String recipientOrSubjectSearchTerm,
    PageRequest pageRequest
  ) {
    // stateFilterIfPresent may be null, which OutboxDeliveryFilter returns when no state is
    // selected; it is passed on as is. Page.map keeps totals and paging.
    return deliveryShareRepository.findAllByCreatedByAndStateLessThanAndSearchTerm(
      stateFilterIfPresent,
      loggedInUserId,
      recipientOrSubjectSearchTerm,
      pageRequest
    )
    .map(DeliveryShareWrapper::new);
  }
}
