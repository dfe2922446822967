package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXAddress;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Base of the commands that request a DAR code (a code sent by SMS before an automatically
 * created user signs up) for the user of the given address.
 */
@EqualsAndHashCode
@ToString
public abstract class BaseSendDarCodeREST implements DRAVANIXAddress {

	@Override
	public abstract String getAddress();

}
