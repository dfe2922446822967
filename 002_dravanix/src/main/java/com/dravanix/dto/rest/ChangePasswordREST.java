package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXChangePassword;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Sets a new password, either for a user chosen by an admin or for the user of a password reset
 * process.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class ChangePasswordREST implements DRAVANIXChangePassword {

	private String userUuid;

	private String password;

	/**
	 * The uuid of the password reset process ticket; only used when resetting a forgotten password.
	 */
	private String processTicket;

}
