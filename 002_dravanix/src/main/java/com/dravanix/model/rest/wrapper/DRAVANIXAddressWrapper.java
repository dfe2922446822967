package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXAddress;

/**
 * A body whose command names a user by its address.
 */
public interface DRAVANIXAddressWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXAddress getCommand();

}
