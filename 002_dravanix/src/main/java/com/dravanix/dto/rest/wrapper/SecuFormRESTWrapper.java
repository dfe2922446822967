/*
 * Wraps a SecuForm in an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXSecuForm;
import com.dravanix.model.rest.wrapper.DRAVANIXSecuFormWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The all-args constructor takes only the form, so error starts null and meta empty.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SecuFormRESTWrapper extends ErrorRESTWrapper implements DRAVANIXSecuFormWrapper {

	@Getter
	@Setter
	private DRAVANIXSecuForm secuform;
}
