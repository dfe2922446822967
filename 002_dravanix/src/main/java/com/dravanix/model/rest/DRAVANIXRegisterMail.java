package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.RegisterMailREST;

/**
 * Registers an address as recipient of the delivery share of the given uuid (level 1 download
 * links).
 */
@JsonSerialize(as = RegisterMailREST.class)
@JsonDeserialize(as = RegisterMailREST.class)
public interface DRAVANIXRegisterMail {

	public String getMail();

	public String getUuid();

}
