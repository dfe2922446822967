package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SecuFormCustomFieldREST;

import java.util.Set;

/**
 * A custom field of a SecuForm. The type is the type key of the field, e.g. TEXT, DROPDOWN or
 * RECIPIENTS; which of the other values matter depends on it.
 */
@JsonSerialize(as = SecuFormCustomFieldREST.class)
@JsonDeserialize(as = SecuFormCustomFieldREST.class)
public interface DRAVANIXSecuFormCustomfield extends DRAVANIXObject {

	public String getType();

	public String getName();

	public int getNumeration();

	public String getDefaultValue();

	public int getTextAreaSize();

	public int getMaxFileSize();

	public Set<? extends DRAVANIXSecuFormSelectValue> getSelectValues();

}
