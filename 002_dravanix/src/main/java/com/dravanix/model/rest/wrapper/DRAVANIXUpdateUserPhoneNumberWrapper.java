/*
 * Read-only view of a body that holds one DRAVANIXUpdateUserPhoneNumberList under getCommand;
 * Jackson serializes and deserializes it as the concrete class UpdateUserPhoneNumberRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.UpdateUserPhoneNumberRESTWrapper;
import com.dravanix.model.rest.DRAVANIXUpdateUserPhoneNumberList;

@JsonSerialize(as = UpdateUserPhoneNumberRESTWrapper.class)
@JsonDeserialize(as = UpdateUserPhoneNumberRESTWrapper.class)
public interface DRAVANIXUpdateUserPhoneNumberWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXUpdateUserPhoneNumberList getCommand();

}
