/*
 * Carries a delivery sign-up command inside an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SignUpViaDeliveryREST;
import com.dravanix.model.rest.wrapper.DRAVANIXDeliveryAndAddressWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body that signs up the recipient of a delivery.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SignUpViaDeliveryRESTWrapper extends ErrorRESTWrapper implements DRAVANIXDeliveryAndAddressWrapper {

	/**
	 * Its type extends the delivery DAR code request, so delivery and address travel with the
	 * password. The command's toString leaves the password out.
	 */
	@Getter
	@Setter
	private SignUpViaDeliveryREST command;
}
