/*
 * Converts an application user into the Amplitude user-property payload by mapping role names,
 * account type, license flags, TFA modes and a version tag into the generated Identify types.
 * AmplitudeClient calls from once per user, then build for the identify call and
 * buildConnectUserAndInstance for the event that links the user to the instance group. All enum
 * conversions happen in from, so the later builders only copy fields.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.Event;
import com.amplitude.ampli.Identify;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.json.JSONObject;

@Value
@Slf4j
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AmplitudeUser {
  /**
   * Role names become permissions unchanged; the Lombok constructor throws NullPointerException
   * for any null reference field.
   */
  @NonNull String[] userPermissions;
  @NonNull Identify.AccountType accountType;
  boolean isLicensed;
  boolean isSecuroomsLicensed;
  boolean isDefaultSubmitboxEnabled;
  @NonNull List<AmplitudeTfaMode> tfaModes;
  @NonNull Identify.SecupassVersion secupassVersion;

  public static AmplitudeUser from(final PipUser pipUser) {
    return new AmplitudeUser(
        pipUser.getRoleNames().toArray(String[]::new),
        retrieveAccountType(pipUser),
        pipUser.isLicensed(),
        pipUser.isSecuroomsLicensed(),
        pipUser.isDefaultSubmitboxEnabled(),
        retrieveTfaModes(pipUser),
        retrieveSecupassVersion(pipUser.getSecupassVersion())
    );
  }

  Identify build() {
    return Identify.builder()
            .userPermissions(userPermissions)
            .accountType(accountType)
            .hasSecumailsLicense(isLicensed)
            .hasSecuroomsLicense(isSecuroomsLicensed)
            .hasDefaultSubmitbox(isDefaultSubmitboxEnabled)
            .tfaMode(tfaModes.stream().map(AmplitudeTfaMode::getValue).toArray(String[]::new))
            .secupassVersion(secupassVersion)
            .build();
  }

  Event buildConnectUserAndInstance(final String obfuscatedUserId, final String instanceKey, final String instanceValue) {
    // The "$identify" event type updates properties instead of recording an action; with key
    // "customer_id" and value "C1", both groups and userProperties become {"customer_id":"C1"}.
    final Event connectUserWithInstance = new Event("$identify", obfuscatedUserId);
    // the same instance mapping is sent as group and as user property
    final JSONObject instance =
        new JSONObject()
            .put(instanceKey, instanceValue);
    connectUserWithInstance.groups = instance;
    connectUserWithInstance.userProperties = instance;
    return connectUserWithInstance;

  }

  private static Identify.AccountType retrieveAccountType(final PipUser pipUser) {
    // Exhaustive switch with no default: an account type added without a case here stops
    // compilation.
    return switch (pipUser.getAccountType()) {
      case SAML -> Identify.AccountType.SAML;
      case LDAP -> Identify.AccountType.LDAP;
      case EMAIL -> Identify.AccountType.EMAIL;
    };
  }

  private static Identify.SecupassVersion retrieveSecupassVersion(final String secupassVersion) {
    // A null version string throws NullPointerException in this String switch; any other unlisted
    // string is logged and mapped to UNKNOWN instead of failing.
    return switch (secupassVersion) {
      case "{SecuPass_v1}" -> Identify.SecupassVersion.V1;
      case "{SecuPass_v2}" -> Identify.SecupassVersion.V2;
      case "NONE" -> Identify.SecupassVersion.NONE;
      // Fallback that should never occur. Instead, a User should get either NONE, V1, or V2
      default -> retrieveDefaultCase(secupassVersion);
    };
  }

  private static Identify.SecupassVersion retrieveDefaultCase(final String secupassVersion) {
    log.error("Unknown Secupass Version found: {}", secupassVersion);
    return Identify.SecupassVersion.UNKNOWN;
  }

  private static List<AmplitudeTfaMode> retrieveTfaModes(final PipUser pipUser) {
    // Keeps the order of the user's modes; toList returns an unmodifiable list.
    return pipUser.getTfaModes().stream().map(AmplitudeUser::retrieveTfaMode).toList();
  }

  private static AmplitudeTfaMode retrieveTfaMode(final PipUser.PipTfaMode tfaMode) {
    return switch (tfaMode) {
      case NONE -> AmplitudeTfaMode.NONE;
      case SMS -> AmplitudeTfaMode.SMS;
      case AUTH_APP -> AmplitudeTfaMode.AUTH_APP;
    };
  }
}
