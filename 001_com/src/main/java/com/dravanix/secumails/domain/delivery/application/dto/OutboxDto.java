/*
 * One page of outbox rows together with the paging figures that describe it.
 */
package com.dravanix.secumails.domain.delivery.application.dto;

import com.dravanix.secumails.domain.delivery.application.dto.delivery.OutboxDeliveryToDisplay;

import java.util.List;

public record OutboxDto(List<OutboxDeliveryToDisplay> deliveries, PageDto page) {

}
