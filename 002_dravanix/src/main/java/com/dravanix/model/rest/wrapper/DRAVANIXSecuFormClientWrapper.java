/*
 * Carries one SecuFormClientREST through getSecuform, alongside what DRAVANIXErrorWrapper
 * declares; Jackson maps it to and from SecuFormClientRESTWrapper, so the interface itself can be
 * the declared type that Jackson reads or writes.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SecuFormClientREST;
import com.dravanix.dto.rest.wrapper.SecuFormClientRESTWrapper;

/**
 * A SecuForm as the submitter fills it out.
 */
@JsonSerialize(as = SecuFormClientRESTWrapper.class)
@JsonDeserialize(as = SecuFormClientRESTWrapper.class)
public interface DRAVANIXSecuFormClientWrapper extends DRAVANIXErrorWrapper {

	public SecuFormClientREST getSecuform();

}
