package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.AccountVerificationREST;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body of the login account verification (solving a code or requesting a new one).
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class AccountVerificationRESTWrapper extends ErrorRESTWrapper {

	@Getter
	@Setter
	private AccountVerificationREST command;
}
