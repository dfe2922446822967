/*
 * Response body wrapping a single inbox delivery for display, with error fields inherited from
 * ErrorRESTWrapper; equality also compares the superclass state because of callSuper.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest.dto;

import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.secumails.domain.delivery.application.dto.delivery.InboxDeliveryToDisplay;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class InboxDeliveryRESTWrapper extends ErrorRESTWrapper {

    private InboxDeliveryToDisplay delivery;

}
