package com.dravanix.model.rest;

/**
 * Base of the API objects that are identified by a uuid.
 */
public interface DRAVANIXObject {

	public String getUuid();

}
