/*
 * SecuForm process page identified by a uuid and bound to SecuFormProcessPageREST; beside the uuid
 * it exposes only its numeration.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SecuFormProcessPageREST;

@JsonSerialize(as = SecuFormProcessPageREST.class)
@JsonDeserialize(as = SecuFormProcessPageREST.class)
public interface DRAVANIXSecuFormProcessPage extends DRAVANIXObject {

	public int getProcessPageNumeration();

}
