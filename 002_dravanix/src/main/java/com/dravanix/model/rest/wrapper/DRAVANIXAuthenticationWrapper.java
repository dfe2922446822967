/*
 * Authentication body with no payload accessor of its own; it keeps only the error and meta of
 * DRAVANIXErrorWrapper and binds to AuthenticationRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.AuthenticationRESTWrapper;

@JsonSerialize(as = AuthenticationRESTWrapper.class)
@JsonDeserialize(as = AuthenticationRESTWrapper.class)
public interface DRAVANIXAuthenticationWrapper extends DRAVANIXErrorWrapper {

}
