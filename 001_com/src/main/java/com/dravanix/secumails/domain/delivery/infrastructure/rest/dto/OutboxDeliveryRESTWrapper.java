/*
 * Response body wrapping a single outbox delivery for display, with error fields from
 * ErrorRESTWrapper; the all-args constructor takes only the delivery, not the inherited fields.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest.dto;

import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.OutboxDeliveryToDisplay;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class OutboxDeliveryRESTWrapper extends ErrorRESTWrapper {

    private OutboxDeliveryToDisplay delivery;

}
