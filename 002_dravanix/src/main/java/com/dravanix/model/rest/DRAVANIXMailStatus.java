package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.MailStatusREST;

/**
 * The logged-in user's membership state on a mail and whether the user may access it now.
 */
@JsonSerialize(as = MailStatusREST.class)
@JsonDeserialize(as = MailStatusREST.class)
public interface DRAVANIXMailStatus extends DRAVANIXObject {

}
