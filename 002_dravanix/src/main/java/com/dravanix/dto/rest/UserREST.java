package com.dravanix.dto.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dravanix.model.rest.DRAVANIXUser;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A user as the API shows and takes it. The flags tfaRequiredForNewUsers, tfaObligated,
 * securoomLicensed and secumailLicensed are filled in by the API from configuration and license,
 * not from the user.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class UserREST extends ObjectREST implements DRAVANIXUser {

	private static final long serialVersionUID = -5730931166407562081L;

	private String username;

	private String email;

	/**
	 * The display label: first and last name, else the username, else the address.
	 */
	private String name;

	/**
	 * A new plain password. Only read from requests, never written into a response.
	 */
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	@ToString.Exclude
	private String password;

	private String firstName;

	private String lastName;

	private String company;

	private String position;

	private String phone;

	private String description;

	private String language;

	private String signature;

	private boolean ldapUser;

	private boolean samlUser;

	private boolean e2eEnabled;

	private Long createdDate;

	private long lastLogin;

	private boolean tfaObligated;

	private boolean tfaRequiredForNewUsers;

	private boolean securoomLicensed;

	private boolean secumailLicensed;

}
