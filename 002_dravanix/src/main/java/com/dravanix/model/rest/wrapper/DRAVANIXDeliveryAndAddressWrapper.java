package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXDeliveryAndAddress;

/**
 * A body whose command names a recipient together with a delivery sent to it.
 */
public interface DRAVANIXDeliveryAndAddressWrapper extends DRAVANIXAddressWrapper {

	public DRAVANIXDeliveryAndAddress getCommand();

}
