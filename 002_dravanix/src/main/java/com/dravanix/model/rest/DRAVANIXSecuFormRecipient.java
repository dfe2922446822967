package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.UserGroupDTO;
import com.dravanix.dto.rest.SecuFormRecipientREST;

/**
 * A recipient of a SecuForm: either a user or a user group.
 */
@JsonSerialize(as = SecuFormRecipientREST.class)
@JsonDeserialize(as = SecuFormRecipientREST.class)
public interface DRAVANIXSecuFormRecipient extends DRAVANIXObject {

	public DRAVANIXUser getUser();

	public UserGroupDTO getGroup();

}
