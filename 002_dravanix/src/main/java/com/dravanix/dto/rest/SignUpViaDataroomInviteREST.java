package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSignUp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Signs up a user invited to a data room: the invite and address of the DAR code request plus
 * the new password, the language and the DAR code (when one is required).
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SignUpViaDataroomInviteREST extends SendDarCodeViaDataroomREST implements DRAVANIXSignUp {

	@ToString.Exclude
	private String password;

	private String darCode;

	private String language;

}
