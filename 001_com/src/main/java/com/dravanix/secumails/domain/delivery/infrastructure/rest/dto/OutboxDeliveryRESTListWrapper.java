/*
 * Response body for a paged list of outbox deliveries, the same shape as the inbox list wrapper,
 * with error fields from ErrorRESTWrapper.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest.dto;

import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.OutboxDeliveryToDisplay;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class OutboxDeliveryRESTListWrapper extends ErrorRESTWrapper {

    private List<OutboxDeliveryToDisplay> deliveries;

    /**
     * Page position and totals that tell which slice of all outbox deliveries the list holds.
     */
    private PageREST page;
}
