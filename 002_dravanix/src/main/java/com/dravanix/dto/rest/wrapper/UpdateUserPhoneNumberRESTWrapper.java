/*
 * Wraps the phone number update command in an API body with the inherited error and meta.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXUpdateUserPhoneNumberList;
import com.dravanix.model.rest.wrapper.DRAVANIXUpdateUserPhoneNumberWrapper;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Request body with the phone numbers of recipients who must pass two-factor authentication.
 */
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class UpdateUserPhoneNumberRESTWrapper extends ErrorRESTWrapper implements DRAVANIXUpdateUserPhoneNumberWrapper {

	/**
	 * Interface-typed. When it holds an UpdateUserPhoneNumberListREST, a null number list inside
	 * stays null rather than becoming empty.
	 */
	@Getter
	@Setter
	private DRAVANIXUpdateUserPhoneNumberList command;
}
