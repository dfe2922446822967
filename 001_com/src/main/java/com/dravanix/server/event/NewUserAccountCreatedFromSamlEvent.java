/*
 * User event carrying a newly created user and the session and device ids resolved from the HTTP
 * request.
 */
package com.dravanix.server.event;

import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.server.model.User;

import jakarta.servlet.http.HttpServletRequest;

import lombok.Getter;

@Getter
public class NewUserAccountCreatedFromSamlEvent implements UserServerEvent {
	private final User user;
	private final PipSessionId pipSessionId;
	private final PipDeviceId pipDeviceId;
	public NewUserAccountCreatedFromSamlEvent(final User user, final HttpServletRequest request) {
		this.user = user;
		// The ids are resolved once, here; the event keeps no reference to the request.
		this.pipSessionId = PipSessionId.fromRequestOrDefault(request);
		this.pipDeviceId = PipDeviceId.fromRequestOrDefault(request);
	}
}
