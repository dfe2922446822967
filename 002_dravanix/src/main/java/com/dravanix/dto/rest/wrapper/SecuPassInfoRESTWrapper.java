/*
 * Wraps SecuPass information in an API body that keeps the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXSecuPassInfo;
import com.dravanix.model.rest.wrapper.DRAVANIXSecuPassInfoWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SecuPassInfoRESTWrapper extends ErrorRESTWrapper implements DRAVANIXSecuPassInfoWrapper {

	/**
	 * Interface-typed, and null until set or given to the all-args constructor.
	 */
	@Getter
	@Setter
	private DRAVANIXSecuPassInfo secuPassInfo;
}
