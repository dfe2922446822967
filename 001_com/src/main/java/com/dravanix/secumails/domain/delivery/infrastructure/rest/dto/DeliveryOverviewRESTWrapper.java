/*
 * Response body that pairs one delivery overview with the error fields of ErrorRESTWrapper; Lombok
 * supplies the getter, superclass-aware equality, an empty constructor and one taking only the
 * overview.
 */
package com.dravanix.secumails.domain.delivery.infrastructure.rest.dto;

import com.dravanix.dto.rest.wrapper.ErrorRESTWrapper;
import com.dravanix.secumails.domain.delivery.application.dto.delivery_overview.DeliveryOverview;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class DeliveryOverviewRESTWrapper extends ErrorRESTWrapper {

    private DeliveryOverview deliveryOverview;

}
