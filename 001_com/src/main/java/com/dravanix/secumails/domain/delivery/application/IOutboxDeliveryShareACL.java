/*
 * Pages through the delivery shares that a given sender uuid created, filtered by a maximum
 * delivery state and a search term. Here the state is a boxed Integer, unlike the int in the inbox
 * query.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface IOutboxDeliveryShareACL {
    Page<DeliveryShareWrapper> findAllByCreatedByAndStateLessThanAndSearchTerm(Integer maxDeliveryState, String senderUuid, String searchTerm, PageRequest pageRequest);
}
