/*
 * Carries a password change command in an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXChangePassword;
import com.dravanix.model.rest.wrapper.DRAVANIXChangePasswordWrapper;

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
public class ChangePasswordRESTWrapper extends ErrorRESTWrapper implements DRAVANIXChangePasswordWrapper {

	/**
	 * Typed as the interface, so any implementation fits. It stays null until set or passed to the
	 * all-args constructor.
	 */
	@Getter
	@Setter
	private DRAVANIXChangePassword command;
}
