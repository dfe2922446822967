package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure.RetrievePipEnabledInformation;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.HostingType;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.ObfuscatedUserId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.Version;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public abstract class PipClient {

  private final RetrievePipEnabledInformation retrievePipEnabledInformation;

  public void trackInstance(HostingType hostingType, Version version) {
    if (!retrievePipEnabledInformation.isPipEnabledForInstance()) {
      return;
    }
    trackInstanceInternal(hostingType, version);
  }

  public void trackUser(PipUser pipUser) {
    if (!shouldTrackUser(pipUser)) {
      return;
    }
    // A user is tracked only when the instance is enabled and the user's own flag is set; a failed
    // id conversion throws instead of tracking.
    trackUserInternal(ObfuscatedUserId.from(pipUser.getUserId()).getOrElseThrow(code -> new IllegalStateException("Tracking user failed, could not create obfuscated user id, reason: %s".formatted(code.getErrorCode()))), pipUser);

  }

  public void trackEvent(String userId, PipEvent pipEvent, PipSessionId pipSessionId, PipDeviceId pipDeviceId) {
    // Login and submitbox ticket events use the per-user check that respects the instance setting,
    // while account-created and verified events use only the instance check. Any other event type
    // makes the Vavr Match throw MatchError, so each new PipEvent type sent here must get a case.
    if (!Match(pipEvent)
      .of(
        Case($(instanceOf(LoggedInPipEvent.class)), () -> retrievePipEnabledInformation.isPipEnabledRespectingInstanceSetting(userId)),
        Case($(instanceOf(SubmitboxTicketCreatedPipEvent.class)), () -> retrievePipEnabledInformation.isPipEnabledRespectingInstanceSetting(userId)),
        Case($(instanceOf(AccountCreatedFromDataroomInvitationPipEvent.class)), retrievePipEnabledInformation::isPipEnabledForInstance),
        Case($(instanceOf(AccountCreatedFromDeliveryPipEvent.class)), retrievePipEnabledInformation::isPipEnabledForInstance),
        Case($(instanceOf(AccountCreatedByAdminPipEvent.class)), retrievePipEnabledInformation::isPipEnabledForInstance),
        Case($(instanceOf(AccountCreatedFromSamlPipEvent.class)), retrievePipEnabledInformation::isPipEnabledForInstance),
        Case($(instanceOf(AccountCreatedFromSignupPipEvent.class)), retrievePipEnabledInformation::isPipEnabledForInstance),
        Case($(instanceOf(AccountVerifiedPipEvent.class)), retrievePipEnabledInformation::isPipEnabledForInstance)
      )) {
      return;
    }
    trackEventInternal(ObfuscatedUserId.from(userId).getOrElseThrow(code -> new IllegalStateException("Tracking event failed, could not create obfuscated user id, reason: %s".formatted(code.getErrorCode()))), pipEvent, pipSessionId, pipDeviceId);
  }

  public void trackTrackingChangedBySystem(PipUser pipUser, TrackingChangedBySystemPipEvent trackingChangedBySystemPipEvent, PipSessionId pipSessionId, PipDeviceId pipDeviceId) {
    // Passes the event's email address, not the user id, to the check named as ignoring the
    // instance setting.
    if (!retrievePipEnabledInformation.isPipEnabledIgnoringInstanceSetting(trackingChangedBySystemPipEvent.getUserEmailAddress())) {
      return;
    }
    var orElseThrow = ObfuscatedUserId.
      from(pipUser.getUserId())
      .getOrElseThrow(code -> new IllegalStateException("Track tracking changed failed, could not create obfuscated user id, reason: %s".formatted(code.getErrorCode())));

    // Unlike trackUser, pipUser.isPipEnabled is not consulted here; the user is sent before the
    // event.
    trackUserInternal(orElseThrow, pipUser);
    trackEventInternal(orElseThrow, trackingChangedBySystemPipEvent, pipSessionId, pipDeviceId);
  }

  public void trackTrackingChangedByUser(PipUser pipUser, TrackingChangedByUserPipEvent trackingChangedByUserPipEvent, PipSessionId pipSessionId, PipDeviceId pipDeviceId) {
    //we track only changes regarding the pipEnabled setting if tracking in general is enabled for instance.
    if (!retrievePipEnabledInformation.isPipEnabledForInstance() || !"pipEnabled".equals(trackingChangedByUserPipEvent.getPropertyName())) {
      return;
    }
    var orElseThrow = ObfuscatedUserId.
      from(pipUser.getUserId())
      .getOrElseThrow(code -> new IllegalStateException("Track tracking changed failed, could not create obfuscated user id, reason: %s".formatted(code.getErrorCode())));

    // The user's isPipEnabled flag is not checked, so a change that turns the user's tracking off
    // is still sent.
    trackUserInternal(orElseThrow, pipUser);
    trackEventInternal(orElseThrow, trackingChangedByUserPipEvent, pipSessionId, pipDeviceId);
  }

  /**
   * Subclass hooks, called only after the matching public method's check has passed.
   */
  protected abstract void trackInstanceInternal(HostingType hostingType, Version version);

  protected abstract void trackUserInternal(ObfuscatedUserId obfuscatedUserId, PipUser pipUser);

  protected abstract void trackEventInternal(ObfuscatedUserId obfuscatedUserId, PipEvent pipEvent, PipSessionId pipSessionId, PipDeviceId pipDeviceId);

  /**
   * Both flags must be true, so the user's flag alone cannot enable tracking on a disabled
   * instance.
   */
  private boolean shouldTrackUser(PipUser pipUser) {
    return retrievePipEnabledInformation.isPipEnabledForInstance() && pipUser.isPipEnabled();
  }

}
