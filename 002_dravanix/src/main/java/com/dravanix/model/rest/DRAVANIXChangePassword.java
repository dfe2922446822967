package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.ChangePasswordREST;

/**
 * Sets a new password, either for the user of the given uuid (admin) or for the user of the
 * given password reset process ticket.
 */
@JsonSerialize(as = ChangePasswordREST.class)
@JsonDeserialize(as = ChangePasswordREST.class)
public interface DRAVANIXChangePassword {

	public String getUserUuid();

	public String getPassword();

	public String getProcessTicket();

}
