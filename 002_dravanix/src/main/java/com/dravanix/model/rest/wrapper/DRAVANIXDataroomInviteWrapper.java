package com.dravanix.model.rest.wrapper;

import com.dravanix.model.rest.DRAVANIXDataroomInvite;

/**
 * A body whose command names an invited user together with its data room invite.
 */
public interface DRAVANIXDataroomInviteWrapper extends DRAVANIXAddressWrapper {

	public DRAVANIXDataroomInvite getCommand();

}
