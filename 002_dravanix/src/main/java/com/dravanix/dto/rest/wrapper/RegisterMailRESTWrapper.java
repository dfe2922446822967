package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXRegisterMail;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body that registers an address for a level 1 delivery share (anonymous download).
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class RegisterMailRESTWrapper extends ErrorRESTWrapper {

	@Getter
	@Setter
	private DRAVANIXRegisterMail registerMail;
}
