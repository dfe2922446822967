/*
 * Authentication response wrapper that declares no fields of its own; with callSuper, equality and
 * hashing rest entirely on the inherited ErrorRESTWrapper state.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.model.rest.wrapper.DRAVANIXAuthenticationWrapper;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true)
public class AuthenticationRESTWrapper extends ErrorRESTWrapper implements DRAVANIXAuthenticationWrapper {

}
