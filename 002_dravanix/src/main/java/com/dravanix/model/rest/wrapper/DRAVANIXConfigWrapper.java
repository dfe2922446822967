/*
 * Body carrying the configuration profile beside the inherited error and meta, bound to
 * ConfigRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.ConfigProfileREST;
import com.dravanix.dto.rest.wrapper.ConfigRESTWrapper;

/**
 * The client configuration profile.
 */
@JsonSerialize(as = ConfigRESTWrapper.class)
@JsonDeserialize(as = ConfigRESTWrapper.class)
public interface DRAVANIXConfigWrapper extends DRAVANIXErrorWrapper {

	/**
	 * Returns the concrete ConfigProfileREST rather than an API interface, so callers get that
	 * class directly.
	 */
	public ConfigProfileREST getConfig();

}
