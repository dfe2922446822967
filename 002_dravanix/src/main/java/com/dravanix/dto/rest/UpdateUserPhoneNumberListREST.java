package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXUpdateUserPhoneNumberList;
import com.dravanix.model.rest.DRAVANIXUserPhoneNumber;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Phone numbers to store for users who must pass two-factor authentication.
 */
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class UpdateUserPhoneNumberListREST implements DRAVANIXUpdateUserPhoneNumberList {

	private List<DRAVANIXUserPhoneNumber> userPhoneNumberList;

	/**
	 * The stored list itself, null until set.
	 */
	@Override
	public List<DRAVANIXUserPhoneNumber> getUserPhoneNumberList() {
		return userPhoneNumberList;
	}

	/**
	 * A null list stays null, so that validation can report it as missing.
	 */
	public void setUserPhoneNumberList(List<UserPhoneNumberREST> userPhoneNumberList) {
		this.userPhoneNumberList = userPhoneNumberList == null ? null : new ArrayList<>(userPhoneNumberList);
	}

}
