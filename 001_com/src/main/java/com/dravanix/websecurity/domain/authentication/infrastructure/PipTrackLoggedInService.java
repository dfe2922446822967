/*
 * Listens for three kinds of successful login (REST, interactive and SAML) and reports each one to
 * the product improvement program. It first sends the user's profile via trackUser, then a
 * logged-in event tagged with PIP session and device ids. Each listener fires only when the
 * retrievePipEnabledInformation bean reports PIP as enabled for the instance. The listeners differ
 * in where the user and ids come from: the REST event carries all of them, the interactive path
 * reads the ids from the injected request, and the SAML event carries the ids while the user is
 * taken from its authentication.
 */
package com.dravanix.websecurity.domain.authentication.infrastructure;

import static java.util.Objects.nonNull;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.LoggedInPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.server.event.UserLoggedInViaSamlEvent;
import com.dravanix.server.security.AuthenticationHelper;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;

@Log4j2
@RequiredArgsConstructor
public class PipTrackLoggedInService {

  /**
   * These are substring matches against the user agent. A REST login from such a client still
   * updates the user profile but records no logged-in event.
   */
  private static final List<String> USER_AGENTS_NOT_TO_TRACK_LOGGED_IN_FOR =
      List.of("OutlookClient", "okhttp", "ProcessClient");

  private static final String PIP_AUTHENTICATION_SUCCESSFUL_BUT_NO_USER_EXISTS =
      "Product Improvement Program: Authentication successful but no user exists";

  private final PipClient pipClient;
  private final IConfigManager configManager;
  private final HttpServletRequest request;

  /**
   * Runs asynchronously, so it takes the session id, device id and user agent from the event,
   * captured at publish time, rather than from the request.
   */
  @Async
  @EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
  public void trackLoggedInViaRest(final RestAuthSuccessEvent event) {
    final var userWithLicensingFeaturesAndType = PipUser.from(event.getUser(), configManager);
    pipClient.trackUser(userWithLicensingFeaturesAndType);
    // Example: the user agent "okhttp/4.9" contains "okhttp", so noneMatch is false and trackEvent
    // is skipped.
    if (USER_AGENTS_NOT_TO_TRACK_LOGGED_IN_FOR.stream()
        .noneMatch(s -> event.getUserAgentHeaderValue().contains(s))) {
      pipClient.trackEvent(
          event.getUser().getUuid(),
          LoggedInPipEvent.from(userWithLicensingFeaturesAndType),
          event.getPipSessionId(),
          event.getPipDeviceId());
    }
  }

  @EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
  public void trackLoggedInViaInteractive(
      final InteractiveAuthenticationSuccessEvent authenticationSuccessEvent) {
    final var userFromAuthentication =
        AuthenticationHelper.getUserFromAuthentication(authenticationSuccessEvent.getAuthentication());
    // A null user means authentication succeeded without a matching user record. Nothing is
    // tracked and only an error is logged.
    if (nonNull(userFromAuthentication)) {
      final var userWithLicensingFeaturesAndType =
          PipUser.from(userFromAuthentication, configManager);
      pipClient.trackUser(userWithLicensingFeaturesAndType);
      pipClient.trackEvent(
          userFromAuthentication.getUuid(),
          LoggedInPipEvent.from(userWithLicensingFeaturesAndType),
          PipSessionId.fromRequestOrDefault(request),
          PipDeviceId.fromRequestOrDefault(request));
    } else {
      log.error(PIP_AUTHENTICATION_SUCCESSFUL_BUT_NO_USER_EXISTS);
    }
  }

  /**
   * Follows the interactive flow, but the PIP ids come from the SAML event instead of the request.
   */
  @EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
  public void trackLoggedInViaSaml(final UserLoggedInViaSamlEvent userLoggedInViaSamlEvent) {
    final var userFromAuthentication =
        AuthenticationHelper.getUserFromAuthentication(userLoggedInViaSamlEvent.getAuthentication());
    if (nonNull(userFromAuthentication)) {
      final var userWithLicensingFeaturesAndType =
          PipUser.from(userFromAuthentication, configManager);
      pipClient.trackUser(userWithLicensingFeaturesAndType);
      pipClient.trackEvent(
          userFromAuthentication.getUuid(),
          LoggedInPipEvent.from(userWithLicensingFeaturesAndType),
          userLoggedInViaSamlEvent.getPipSessionId(),
          userLoggedInViaSamlEvent.getPipDeviceId());
    } else {
      log.error(PIP_AUTHENTICATION_SUCCESSFUL_BUT_NO_USER_EXISTS);
    }
  }
}
