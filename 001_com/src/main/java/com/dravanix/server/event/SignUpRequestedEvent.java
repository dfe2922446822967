/*
 * Sign-up event that is both a logged server event and a user event, carrying the user and the
 * session and device ids from the request.
 */
package com.dravanix.server.event;

import com.dravanix.model.Event;
import com.dravanix.model.IUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.server.model.EventBaseData;

import jakarta.servlet.http.HttpServletRequest;

import lombok.Getter;

@Getter
public class SignUpRequestedEvent extends DefaultServerEvent implements UserServerEvent {
	private final IUser user;
	private final PipSessionId pipSessionId;
	private final PipDeviceId pipDeviceId;

	public SignUpRequestedEvent(final IUser user, final HttpServletRequest request) {
		// The base data is built from the same user and request. For username "x", the description
		// reads "User x signed up " with a trailing space. A null user fails on getUsername.
		super("User " + user.getUsername() + " signed up ", Event.SIGNUPREQUESTED, EventBaseData.build(user, request));
		this.user = user;
		this.pipSessionId = PipSessionId.fromRequestOrDefault(request);
		this.pipDeviceId = PipDeviceId.fromRequestOrDefault(request);
	}
}
