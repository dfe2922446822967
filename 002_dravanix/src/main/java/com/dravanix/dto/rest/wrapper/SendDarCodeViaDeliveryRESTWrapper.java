package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SendDarCodeViaDeliveryREST;
import com.dravanix.model.rest.wrapper.DRAVANIXDeliveryAndAddressWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body that sends a DAR code to the recipient of a delivery before it signs up.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SendDarCodeViaDeliveryRESTWrapper extends BaseSendDarCodeRESTWrapper implements DRAVANIXDeliveryAndAddressWrapper {

	@Getter
	@Setter
	private SendDarCodeViaDeliveryREST command;
}
