/*
 * SecuForm translation identified by a uuid; everything else in its JSON is defined by
 * SecuFormTranslationREST, which Jackson uses both ways.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SecuFormTranslationREST;

@JsonSerialize(as = SecuFormTranslationREST.class)
@JsonDeserialize(as = SecuFormTranslationREST.class)
public interface DRAVANIXSecuFormTranslation extends DRAVANIXObject {

}
