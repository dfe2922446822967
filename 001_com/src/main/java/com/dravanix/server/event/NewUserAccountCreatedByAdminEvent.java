/*
 * User event carrying a user created by an administrator, plus the session and device ids resolved
 * from the HTTP request.
 */
package com.dravanix.server.event;

import com.dravanix.model.IUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;

import jakarta.servlet.http.HttpServletRequest;

import lombok.Getter;

@Getter
public class NewUserAccountCreatedByAdminEvent implements UserServerEvent {
	private final IUser user;
	private final PipSessionId pipSessionId;
	private final PipDeviceId pipDeviceId;

	public NewUserAccountCreatedByAdminEvent(final IUser user, final HttpServletRequest request) {
		this.user = user;
		// Both ids are resolved once, in the constructor; the event keeps no reference to the
		// request.
		this.pipSessionId = PipSessionId.fromRequestOrDefault(request);
		this.pipDeviceId = PipDeviceId.fromRequestOrDefault(request);
	}
}
