/*
 * Request body whose command sets a new password, either by user uuid or by reset process ticket,
 * carried together with error and meta.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.ChangePasswordRESTWrapper;
import com.dravanix.model.rest.DRAVANIXChangePassword;

@JsonSerialize(as = ChangePasswordRESTWrapper.class)
@JsonDeserialize(as = ChangePasswordRESTWrapper.class)
public interface DRAVANIXChangePasswordWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXChangePassword getCommand();

}
