/*
 * Pairs the profile with the error and meta fields of ErrorRESTWrapper.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.ConfigProfileREST;
import com.dravanix.model.rest.wrapper.DRAVANIXConfigWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Response body of the client configuration profile.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class ConfigRESTWrapper extends ErrorRESTWrapper implements DRAVANIXConfigWrapper {

	/**
	 * Null on a no-arg instance. toString shows only this field, while equals also compares error
	 * and meta.
	 */
	@Getter
	@Setter
	private ConfigProfileREST config;
}
