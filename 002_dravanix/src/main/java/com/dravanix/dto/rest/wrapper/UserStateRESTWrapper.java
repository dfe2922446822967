package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.UserStateREST;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body that enables or disables a user; the state is read from "dravanixUserState".
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class UserStateRESTWrapper extends ErrorRESTWrapper {

	@Getter
	@Setter
	private UserStateREST dravanixUserState;
}
