/*
 * Puts one delivery into an API body that keeps the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXDelivery;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Names the delivery an anonymous download was registered for.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class DeliveryRESTWrapper extends ErrorRESTWrapper {

	/**
	 * Null until set. The all-args constructor takes only this value, leaving error null and meta
	 * empty.
	 */
	@Getter
	@Setter
	private DRAVANIXDelivery delivery;
}
