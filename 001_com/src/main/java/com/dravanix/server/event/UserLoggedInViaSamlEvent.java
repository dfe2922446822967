/*
 * Immutable event for a login, holding the authentication and the session and device ids resolved
 * from the HTTP request.
 */
package com.dravanix.server.event;

import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;

import jakarta.servlet.http.HttpServletRequest;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;
import org.springframework.security.core.Authentication;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UserLoggedInViaSamlEvent {
	@Nullable Authentication authentication;
	@NonNull PipSessionId pipSessionId;
	@NonNull PipDeviceId pipDeviceId;

	public static UserLoggedInViaSamlEvent from(final Authentication authentication, final HttpServletRequest request) {
		return new UserLoggedInViaSamlEvent(authentication, PipSessionId.fromRequestOrDefault(request), PipDeviceId.fromRequestOrDefault(request));
	}

}
