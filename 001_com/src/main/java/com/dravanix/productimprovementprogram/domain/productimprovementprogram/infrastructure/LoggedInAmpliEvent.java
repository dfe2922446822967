/*
 * Builds the Ampli LoggedIn event from a login application event, converting its account type and
 * TFA modes into the generated Amplitude types. from does the conversion eagerly, so buildEvent
 * only copies the account type and turns the mode list into its string values.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.Event;
import com.amplitude.ampli.LoggedIn;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.LoggedInPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class LoggedInAmpliEvent implements AmpliEvent {
  @NonNull LoggedIn.AccountType accountType;
  @NonNull List<AmplitudeTfaMode> tfaModes;

  public static LoggedInAmpliEvent from(final LoggedInPipEvent loggedInPipEvent) {
    return new LoggedInAmpliEvent(
            parseAccountType(loggedInPipEvent.getAccountType()),
            parseTfaModes(loggedInPipEvent.getTfaModes())
    );
  }

  @Override
  public Event buildEvent() {
    // For modes [SMS, AUTH_APP] the tfaMode property is the array ["SMS", "AUTH_APP"], in the
    // order received.
    return LoggedIn.builder()
            .accountType(accountType)
            .tfaMode(tfaModes.stream().map(AmplitudeTfaMode::getValue).toArray(String[]::new))
            .build();
  }

  private static LoggedIn.AccountType parseAccountType(final PipUser.PipAccountType accountTypeFromUser) {
    // Same mapping as in AmplitudeUser but into LoggedIn.AccountType, a separate generated enum,
    // so a new account type needs a case in both.
    return switch (accountTypeFromUser) {
      case SAML -> LoggedIn.AccountType.SAML;
      case LDAP -> LoggedIn.AccountType.LDAP;
      case EMAIL -> LoggedIn.AccountType.EMAIL;
    };
  }

  private static List<AmplitudeTfaMode> parseTfaModes(final List<PipUser.PipTfaMode> tfaModes) {
    return tfaModes.stream()
            .map(LoggedInAmpliEvent::parseTfaMode)
            .toList();
  }

  private static AmplitudeTfaMode parseTfaMode(final PipUser.PipTfaMode tfaMode) {
    // With no default branch, a null mode throws NullPointerException.
    return switch (tfaMode) {
      case NONE -> AmplitudeTfaMode.NONE;
      case SMS -> AmplitudeTfaMode.SMS;
      case AUTH_APP -> AmplitudeTfaMode.AUTH_APP;
    };
  }
}
