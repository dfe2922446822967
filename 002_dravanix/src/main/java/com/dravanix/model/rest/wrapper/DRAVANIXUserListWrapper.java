/*
 * Read-only view of a body that holds a list of DRAVANIXUser; Jackson maps it to and from the
 * concrete class UserRESTListWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.UserRESTListWrapper;
import com.dravanix.model.rest.DRAVANIXUser;

import java.util.List;

@JsonSerialize(as = UserRESTListWrapper.class)
@JsonDeserialize(as = UserRESTListWrapper.class)
public interface DRAVANIXUserListWrapper extends DRAVANIXErrorWrapper {

	public List<DRAVANIXUser> getUserList();

}
