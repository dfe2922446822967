/*
 * Carries a SecuForm in its client form inside an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SecuFormClientREST;
import com.dravanix.model.rest.wrapper.DRAVANIXSecuFormClientWrapper;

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
public class SecuFormClientRESTWrapper extends ErrorRESTWrapper implements DRAVANIXSecuFormClientWrapper {

	/**
	 * Typed as the concrete SecuFormClientREST rather than an interface. It is null until set.
	 */
	@Getter
	@Setter
	private SecuFormClientREST secuform;
}
