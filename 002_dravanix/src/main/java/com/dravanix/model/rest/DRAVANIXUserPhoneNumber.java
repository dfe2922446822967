/*
 * One entry of a phone number list: the uuid of a user and the phone number that goes with that
 * user.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.UserPhoneNumberREST;

@JsonSerialize(as = UserPhoneNumberREST.class)
@JsonDeserialize(as = UserPhoneNumberREST.class)
public interface DRAVANIXUserPhoneNumber {

	public String getUserUuid();

	public String getPhoneNumber();

}
