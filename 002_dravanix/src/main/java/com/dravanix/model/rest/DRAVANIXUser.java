/*
 * User as the REST API exchanges it, bound to UserREST in both directions; it is a separate type
 * from the model IUser.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.UserREST;

@JsonSerialize(as = UserREST.class)
@JsonDeserialize(as = UserREST.class)
public interface DRAVANIXUser extends DRAVANIXObject {

	public String getUsername();

	public String getEmail();

	/**
	 * A password accessor sits next to the profile fields here, whereas IUser exposes only a
	 * password hash.
	 */
	public String getPassword();

	public String getFirstName();

	public String getLastName();

	public String getCompany();

	public String getPosition();

	public String getPhone();

	public String getLanguage();

	public boolean isLdapUser();

	public boolean isSamlUser();

}
