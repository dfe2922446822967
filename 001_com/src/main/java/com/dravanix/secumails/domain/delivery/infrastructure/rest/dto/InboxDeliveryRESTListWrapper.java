/*
 * Response body for a paged list of inbox deliveries, with error fields inherited from
 * ErrorRESTWrapper.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest.dto;

import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class InboxDeliveryRESTListWrapper extends ErrorRESTWrapper {

    private List<InboxDeliveryToDisplay> deliveries;

    /**
     * Paging metadata for the list; PageREST.from can build it from an application-layer PageDto.
     */
    private PageREST page;
}
