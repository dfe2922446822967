package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.BaseSendDarCodeREST;
import com.dravanix.model.rest.wrapper.DRAVANIXAddressWrapper;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Base of the bodies that request a DAR code; the command names the user by address.
 */
@EqualsAndHashCode(callSuper = true)
@ToString
public abstract class BaseSendDarCodeRESTWrapper extends ErrorRESTWrapper implements DRAVANIXAddressWrapper {

	@Override
	public abstract BaseSendDarCodeREST getCommand();

}
