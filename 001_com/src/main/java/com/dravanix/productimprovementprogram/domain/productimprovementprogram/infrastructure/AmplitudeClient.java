/*
 * Sends instance, user and event data to Amplitude through the Ampli wrapper by implementing the
 * three tracking hooks that PipClient defines. Instance tracking logs a group-identify event keyed
 * by the license's customer id, with hosting type and version as group properties. User tracking
 * sets user properties through Ampli identify and then logs a second event that links the user to
 * that same customer-id group. Event tracking converts each supported application event into its
 * matching AmpliEvent by runtime type and sends it with session and device ids. The license is
 * read from the manager on each call, not cached.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

import com.amplitude.Event;
import com.amplitude.ampli.Ampli;
import com.amplitude.ampli.EventOptions;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedByAdminPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromDataroomInvitationPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromDeliveryPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromSamlPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromSignupPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountVerifiedPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.LoggedInPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.SubmitboxTicketCreatedPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStartedBySystemPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStartedByUserPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStoppedBySystemPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStoppedByUserPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.HostingType;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.ObfuscatedUserId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.model.Version;
import com.dravanix.server.license.ILicenseManager;

import org.json.JSONObject;

public class AmplitudeClient extends PipClient {
  /**
   * One key serves both the instance group and the user-to-group link, so both refer to the same
   * group.
   */
  public static final String INSTANCE_TYPE_CUSTOMER_ID = "customer_id";
  public static final String INSTANCE_PROPERTY_KEY_HOSTING_TYPE = "hosting_type";
  public static final String INSTANCE_PROPERTY_KEY_VERSION = "version";

  private final Ampli ampli;
  private final ILicenseManager licenseManager;

  public AmplitudeClient(
      final Ampli ampli,
      final ILicenseManager licenseManager,
      final RetrievePipEnabledInformation retrievePipEnabledInformation) {
    super(retrievePipEnabledInformation);
    this.ampli = ampli;
    this.licenseManager = licenseManager;
  }

  @Override
  protected void trackInstanceInternal(final HostingType hostingType, final Version versionMajorAndMinor) {
    // Amplitude treats the "$groupidentify" event type as a group-property update, so the data
    // travels in groups and groupProperties; the second argument is a fixed text passed where the
    // user id goes.
    final Event instanceEvent =
        new Event("$groupidentify", "We have to send this parameter despite it is not used");
    // For customer id "C1", hosting type name "X" and version name "5.2", groups is
    // {"customer_id":"C1"} and groupProperties is {"hosting_type":"X","version":"5.2"}.
    instanceEvent.groups = new JSONObject().put(INSTANCE_TYPE_CUSTOMER_ID, licenseManager.getLicense().getCustomerId());
    instanceEvent.groupProperties =
        new JSONObject()
            .put(INSTANCE_PROPERTY_KEY_HOSTING_TYPE, hostingType.getName())
            .put(INSTANCE_PROPERTY_KEY_VERSION, versionMajorAndMinor.getName());

    // Logged on the underlying Amplitude client because this is a raw com.amplitude.Event, not one
    // of the generated ampli events that ampli.track accepts.
    ampli.getClient().logEvent(instanceEvent);
  }

  @Override
  protected void trackUserInternal(final ObfuscatedUserId obfuscatedId, final PipUser pipUser) {
    // Conversion runs before any Ampli call, so a NullPointerException from a missing required
    // value stops both the identify and the link event.
    final AmplitudeUser amplitudeUser = AmplitudeUser.from(pipUser);
    ampli.identify(
            obfuscatedId.getObfuscatedId(),
            amplitudeUser.build()
    );
    // Sent after identify, this event attaches the same user id to the customer-id group, with the
    // license read again at this point.
    final Event userConnected =
        amplitudeUser.buildConnectUserAndInstance(obfuscatedId.getObfuscatedId(), INSTANCE_TYPE_CUSTOMER_ID, licenseManager.getLicense().getCustomerId());
    ampli.getClient().logEvent(userConnected);
  }

  @Override
  protected void trackEventInternal(
      final ObfuscatedUserId obfuscatedId,
      final PipEvent pipEvent,
      final PipSessionId pipSessionId,
      final PipDeviceId pipDeviceId) {
    // Cases are tried in order against the runtime class; both started variants map to
    // TrackingStartedAmpliEvent and both stopped variants to TrackingStoppedAmpliEvent. A PipEvent
    // subtype that is not listed makes Vavr's Match throw a MatchError before anything is tracked,
    // so each new event type needs a case here.
    final AmpliEvent ampliEvent =
        Match(pipEvent)
            .of(
                Case($(instanceOf(LoggedInPipEvent.class)), LoggedInAmpliEvent::from),
                Case($(instanceOf(SubmitboxTicketCreatedPipEvent.class)), SubmitboxTicketCreatedAmpliEvent::from),
                Case($(instanceOf(AccountCreatedFromDataroomInvitationPipEvent.class)), AccountCreatedFromDataroomInvitationAmpliEvent::from),
                Case($(instanceOf(AccountCreatedFromDeliveryPipEvent.class)), AccountCreatedFromDeliveryAmpliEvent::from),
                Case($(instanceOf(AccountCreatedByAdminPipEvent.class)), AccountCreatedByAdminAmpliEvent::from),
                Case($(instanceOf(AccountCreatedFromSamlPipEvent.class)), AccountCreatedFromSamlAmpliEvent::from),
                Case($(instanceOf(AccountCreatedFromSignupPipEvent.class)), AccountCreatedFromSignupAmpliEvent::from),
                Case($(instanceOf(AccountVerifiedPipEvent.class)), AccountVerifiedAmpliEvent::from),
                Case($(instanceOf(TrackingStartedBySystemPipEvent.class)), TrackingStartedAmpliEvent::from),
                Case($(instanceOf(TrackingStoppedBySystemPipEvent.class)), TrackingStoppedAmpliEvent::from),
                Case($(instanceOf(TrackingStartedByUserPipEvent.class)), TrackingStartedAmpliEvent::from),
                Case($(instanceOf(TrackingStoppedByUserPipEvent.class)), TrackingStoppedAmpliEvent::from));

    // The event is attributed to the user id and tagged with the caller's session and device ids
    // through EventOptions.
    ampli.track(
        obfuscatedId.getObfuscatedId(),
        ampliEvent.buildEvent(),
        new EventOptions()
            .setSessionId(pipSessionId.getId())
            .setDeviceId(pipDeviceId.getId()));
  }
}
