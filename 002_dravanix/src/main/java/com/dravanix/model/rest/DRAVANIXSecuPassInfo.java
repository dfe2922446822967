/*
 * SecuPass information body with no accessors and no uuid; Jackson serializes and deserializes it
 * as UserREST's sibling SecuPassInfoREST.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SecuPassInfoREST;

@JsonSerialize(as = SecuPassInfoREST.class)
@JsonDeserialize(as = SecuPassInfoREST.class)
public interface DRAVANIXSecuPassInfo {

}
