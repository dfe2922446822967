/*
 * Server setup body with no accessors of its own, bound in both directions to ServerSetupREST.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.ServerSetupREST;

@JsonSerialize(as = ServerSetupREST.class)
@JsonDeserialize(as = ServerSetupREST.class)
public interface DRAVANIXServerSetup {

}
