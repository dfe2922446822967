/*
 * Carries a batch of user phone number entries in one JSON body, bound to
 * UpdateUserPhoneNumberListREST.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.UpdateUserPhoneNumberListREST;

import java.util.List;

@JsonSerialize(as = UpdateUserPhoneNumberListREST.class)
@JsonDeserialize(as = UpdateUserPhoneNumberListREST.class)
public interface DRAVANIXUpdateUserPhoneNumberList {

	/**
	 * Each element is read as UserPhoneNumberREST, because of the annotation on
	 * DRAVANIXUserPhoneNumber.
	 */
	public List<DRAVANIXUserPhoneNumber> getUserPhoneNumberList();

}
