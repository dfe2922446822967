/*
 * Gives access to delivery shares for the inbox: a paged search by maximum state, recipient
 * address and search term, plus two single-share lookups, one by delivery id and one by share id
 * scoped to a user uuid.
 */
package com.dravanix.secumails.domain.delivery.application;

import com.dravanix.secumails.domain.delivery.application.wrapper.DeliveryShareWrapper;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public interface IDeliveryShareACL {

    Page<DeliveryShareWrapper> findAllByAtLeastDeliveryStateAndRecipientAddressAndFilterBySearchTermInRecipientOrSubject(
            int maxDeliveryState, String recipientAddress, String searchTerm, PageRequest pageRequest);


    DeliveryShareWrapper getDeliveryShareWrapperByDeliveryId(String deliveryUuid);

    DeliveryShareWrapper getDeliveryShareWrapperByDeliveryShareId(String shareUuid, String loggedInUserUuid);

}
