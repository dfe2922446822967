package com.dravanix.model.rest;

/**
 * A command that names a user by its address (email).
 */
public interface DRAVANIXAddress {

	public String getAddress();

}
