package com.dravanix.model.rest;

/**
 * The address of a recipient together with the uuid of a delivery sent to it.
 */
public interface DRAVANIXDeliveryAndAddress extends DRAVANIXAddress {

	public String getDeliveryUuid();

}
