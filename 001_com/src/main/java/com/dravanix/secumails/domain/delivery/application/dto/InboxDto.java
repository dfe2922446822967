/*
 * One page of inbox rows together with the paging figures that describe it.
 */
package com.dravanix.secumails.domain.delivery.application.dto;

import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;

import java.util.List;

public record InboxDto(List<InboxDeliveryToDisplay> deliveries, PageDto page) {
}
