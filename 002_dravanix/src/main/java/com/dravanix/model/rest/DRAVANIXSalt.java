/*
 * Salt exchanged as JSON through SaltREST; it extends Serializable rather than DRAVANIXObject, so
 * it has no uuid accessor.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SaltREST;

import java.io.Serializable;

@JsonSerialize(as = SaltREST.class)
@JsonDeserialize(as = SaltREST.class)
public interface DRAVANIXSalt extends Serializable {

}
