/*
 * Event for a user account created from a dataroom, carrying the user, the dataroom id and the
 * session and device ids.
 */
package com.dravanix.server.event;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.server.model.User;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor(access =  AccessLevel.PRIVATE)
public class NewUserAccountCreatedFromDataroomEvent {
	@NonNull private final User user;
	@NonNull private final DataroomId dataroomId;
	private final PipSessionId pipSessionId;
	private final PipDeviceId pipDeviceId;

	/**
	 * This is the only way to create the event, because the constructor is private.
	 */
	public static NewUserAccountCreatedFromDataroomEvent from(final User user, final DataroomId dataroomId, final PipSessionId pipSessionId, final PipDeviceId pipDeviceId) {
		return new NewUserAccountCreatedFromDataroomEvent(user, dataroomId, pipSessionId, pipDeviceId);
	}
}
