package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.ApiInfoREST;

/**
 * Version, build, supported API levels and enabled features of the server.
 */
@JsonSerialize(as = ApiInfoREST.class)
public interface DRAVANIXApiInfo {

}
