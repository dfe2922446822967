/*
 * Read-only view of a body that holds one DRAVANIXSecuFormTranslation under getTranslation;
 * Jackson reads and writes it as the concrete class SecuFormTranslationRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.SecuFormTranslationRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSecuFormTranslation;

@JsonSerialize(as = SecuFormTranslationRESTWrapper.class)
@JsonDeserialize(as = SecuFormTranslationRESTWrapper.class)
public interface DRAVANIXTranslationWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXSecuFormTranslation getTranslation();

}
