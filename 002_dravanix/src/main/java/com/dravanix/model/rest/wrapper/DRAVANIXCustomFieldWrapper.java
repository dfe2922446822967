/*
 * Body holding one SecuForm custom field, whose type key decides which of its values matter,
 * alongside the inherited error and meta.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.CustomFieldRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSecuFormCustomfield;

@JsonSerialize(as = CustomFieldRESTWrapper.class)
@JsonDeserialize(as = CustomFieldRESTWrapper.class)
public interface DRAVANIXCustomFieldWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXSecuFormCustomfield getCustomField();

}
