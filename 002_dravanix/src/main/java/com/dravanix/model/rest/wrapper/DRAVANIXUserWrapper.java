/*
 * Read-only view of a body that holds a single DRAVANIXUser; Jackson reads and writes it as the
 * concrete class UserRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.UserRESTWrapper;
import com.dravanix.model.rest.DRAVANIXUser;

@JsonSerialize(as = UserRESTWrapper.class)
@JsonDeserialize(as = UserRESTWrapper.class)
public interface DRAVANIXUserWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXUser getUser();

}
