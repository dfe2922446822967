/*
 * Read-only view of a body that holds one TemplateREST; Jackson maps it to and from the concrete
 * class TemplateRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.TemplateREST;
import com.dravanix.dto.rest.wrapper.TemplateRESTWrapper;

@JsonSerialize(as = TemplateRESTWrapper.class)
@JsonDeserialize(as = TemplateRESTWrapper.class)
public interface DRAVANIXTemplateWrapper extends DRAVANIXErrorWrapper {

	public TemplateREST getTemplate();

}
