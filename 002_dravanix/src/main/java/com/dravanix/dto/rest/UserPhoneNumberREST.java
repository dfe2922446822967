package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXUserPhoneNumber;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The phone number to store for the user of the given uuid.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class UserPhoneNumberREST implements DRAVANIXUserPhoneNumber {

	private String userUuid;

	private String phoneNumber;

}
