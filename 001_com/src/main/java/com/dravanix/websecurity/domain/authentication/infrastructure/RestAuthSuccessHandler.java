/*
 * Spring Security success handler that turns a successful authentication on the REST auth endpoint
 * into a published RestAuthSuccessEvent, which PipTrackLoggedInService consumes asynchronously. It
 * writes nothing to the response.
 */
package com.dravanix.websecurity.domain.authentication.infrastructure;

import static com.dravanix.server.security.AuthenticationHelper.getUserFromAuthentication;
import static com.dravanix.util.HeaderUtil.sanitizeUserAgent;
import static org.springframework.http.HttpHeaders.USER_AGENT;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

@RequiredArgsConstructor
public class RestAuthSuccessHandler implements AuthenticationSuccessHandler {

  private final DomainEventPublisher domainEventPublisher;

  @Override
  public void onAuthenticationSuccess(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final Authentication authentication)
      throws IOException, ServletException {
    // Only request URIs starting with /api/2/auth produce an event; any other authentication
    // passing through this handler is ignored.
    if (request.getRequestURI().startsWith("/api/2/auth")) {
      final var pipSessionId = PipSessionId.fromRequestOrDefault(request);
      final var pipDeviceId = PipDeviceId.fromRequestOrDefault(request);

      // The event requires a non-null user agent. If sanitizeUserAgent returns null for a missing
      // header, building the event fails with NullPointerException.
      final var userAgentHeaderValue = sanitizeUserAgent(request.getHeader(USER_AGENT));
      final var user = getUserFromAuthentication(authentication);
      // If no user can be resolved from the authentication, no event is published, so this login
      // is never tracked.
      if (user != null) {
        domainEventPublisher.publish(
            RestAuthSuccessEvent.now(user, userAgentHeaderValue, pipSessionId, pipDeviceId));
      }
    }
  }
}
