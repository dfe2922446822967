/*
 * Response body for the activity endpoint that adds a deliveryActivity field to ErrorRESTWrapper.
 * The no-argument constructor leaves that field null, which is what a failed lookup returns.
 */
package com.dravanix.secumails.domain.deliveryactivity.infrastructure.rest.dto;

import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.secumails.domain.deliveryactivity.application.dto.DeliveryActivityDto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = true)
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class DeliveryActivityRESTWrapper extends ErrorRESTWrapper {

    private DeliveryActivityDto deliveryActivity;


}
