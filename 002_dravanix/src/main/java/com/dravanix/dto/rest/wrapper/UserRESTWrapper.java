/*
 * REST response body that carries one user along with the error fields inherited from
 * ErrorRESTWrapper; equality also compares the superclass state.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.model.rest.wrapper.DRAVANIXUserWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The generated all-args constructor sets only the user field.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class UserRESTWrapper extends ErrorRESTWrapper implements DRAVANIXUserWrapper {

	@Getter
	@Setter
	private DRAVANIXUser user;
}
