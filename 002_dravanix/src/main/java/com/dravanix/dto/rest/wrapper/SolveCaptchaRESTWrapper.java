package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.SolveCaptchaREST;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body that solves the login captcha of a user.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class SolveCaptchaRESTWrapper extends ErrorRESTWrapper {

	@Getter
	@Setter
	private SolveCaptchaREST command;
}
