/*
 * Passes published objects on to Spring's ApplicationEventPublisher and drops nulls. It also
 * offers a static helper that builds EventBaseData for the current request. The helper compares
 * the user uuid from the authentication retriever with the logged-in user from
 * AuthenticationHelper. It attaches the user only when both are present and their uuids match,
 * ignoring case.
 */
package com.dravanix.server.manager.event;

import com.dravanix.model.IUser;
import com.dravanix.server.authentication.IAuthenticationRetriever;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.security.AuthenticationHelper;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.ServletRequestAttributes;

@Log4j2
@Component
@AllArgsConstructor
public class ServerEventPublisher  implements IServerEventPublisher  {

	private final ApplicationEventPublisher  applicationEventPublisher;

	/**
	 * There are three outcomes. If both uuids are present and equal, the result carries the user
	 * plus request data. A mismatch (logged as a warning) or a retriever uuid with no logged-in
	 * user gives request data only. No retriever uuid gives a bare EventBaseData, even when a
	 * logged-in user exists.
	 */
	public static EventBaseData buildEventBaseData(IAuthenticationRetriever authenticationRetriever, ServletRequestAttributes servletRequestAttributes) {
		Optional<String> 	authenticatedUserUuidOpt 	= authenticationRetriever.retrieveAuthenticatedUserUuid();
		Optional<IUser> 	loggedInUserOpt 			= Optional.ofNullable(AuthenticationHelper.getLoggedInUser());
		if (authenticatedUserUuidOpt.isPresent() && loggedInUserOpt.isPresent()) {
			if (authenticatedUserUuidOpt.get().equalsIgnoreCase(loggedInUserOpt.get().getUuid())) {
				return EventBaseData.build(loggedInUserOpt.get(), servletRequestAttributes);				
			} else {
				log.warn("Differing user uuids between authenticated user from request context [{}] and logged in user from security context [{}] encountered!", authenticatedUserUuidOpt.get(), loggedInUserOpt.get().getUuid());				
				return EventBaseData.build(servletRequestAttributes);								
			}
		} else if (authenticatedUserUuidOpt.isPresent()) {
			return EventBaseData.build(servletRequestAttributes);						
		} else {
			return EventBaseData.build();
		}				
	}
	
	@Override
	public void publishEvent(Object object) {
		// Null objects are dropped silently, so callers may pass a possibly-null event without
		// checking it first.
		if (object != null) {
			applicationEventPublisher.publishEvent(object);					
		}
	}
}
