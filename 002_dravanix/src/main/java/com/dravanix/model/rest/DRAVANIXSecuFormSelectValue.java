package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SecuFormSelectValueREST;

import java.util.Set;

/**
 * A selectable value of a selection custom field; for RECIPIENTS fields it carries the recipients
 * it stands for.
 */
@JsonSerialize(as = SecuFormSelectValueREST.class)
@JsonDeserialize(as = SecuFormSelectValueREST.class)
public interface DRAVANIXSecuFormSelectValue extends DRAVANIXObject {

	public Set<? extends DRAVANIXSecuFormRecipient> getSecuFormRecipients();

}
