package com.dravanix.dto.rest;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Answers the account verification of a login: the user (username or address) and its code.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class AccountVerificationREST {

	private String userIdentifier;

	/**
	 * The verification code sent to the user; not needed to request a new code.
	 */
	private String code;

}
