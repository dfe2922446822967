/*
 * Holds users as a list of the interface type. It is filled by a copying setter that the
 * constructor reuses.
 */
package com.dravanix.dto.rest.wrapper;

import com.dravanix.dto.rest.UserREST;
import com.dravanix.model.rest.DRAVANIXUser;
import com.dravanix.model.rest.wrapper.DRAVANIXUserListWrapper;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@Getter
@EqualsAndHashCode(callSuper = true)
@ToString
public class UserRESTListWrapper extends ErrorRESTWrapper implements DRAVANIXUserListWrapper {

	/**
	 * Never null, because it starts empty and is only ever replaced by a fresh copy.
	 */
	private List<DRAVANIXUser> userList = new ArrayList<>();

	public UserRESTListWrapper(final List<UserREST> userList) {
		// A null list throws NullPointerException from the ArrayList copy. Given three users,
		// three are stored, unaffected by later changes to the caller's list.
		setUserList(userList);
	}

	/**
	 * Copies the given users into a list of the interface type.
	 */
	public void setUserList(final List<UserREST> userList) {
		this.userList = new ArrayList<>(userList);
	}

}
