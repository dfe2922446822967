/*
 * Holds a mail string and a uuid string, built empty then filled by setters.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXRegisterMail;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
	public class RegisterMailREST implements DRAVANIXRegisterMail {
	private String mail;
	private String uuid;
}
