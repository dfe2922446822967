/*
 * Carries a data room sign-up command inside an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SignUpViaDataroomInviteREST;
import com.dravanix.model.rest.wrapper.DRAVANIXDataroomInviteWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body that signs up a user invited to a data room.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SignUpViaDataroomInviteRESTWrapper extends ErrorRESTWrapper implements DRAVANIXDataroomInviteWrapper {

	/**
	 * The command leaves its password out of its own toString, so printing this wrapper does not
	 * show the password either.
	 */
	@Getter
	@Setter
	private SignUpViaDataroomInviteREST command;
}
