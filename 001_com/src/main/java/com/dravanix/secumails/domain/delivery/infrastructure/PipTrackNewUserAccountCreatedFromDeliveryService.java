/*
 * Reports accounts created through a delivery to the PIP client. Spring calls the listener
 * asynchronously for each NewUserAccountCreatedFromDeliveryEvent, but only while the
 * retrievePipEnabledInformation bean reports PIP as enabled for the instance.
 * DeliveryConfiguration builds this class as a bean from the pip client and config manager.
 */
package com.dravanix.secumails.domain.delivery.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromDeliveryPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.server.event.NewUserAccountCreatedFromDeliveryEvent;
import com.dravanix.server.model.User;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

@AllArgsConstructor
public class PipTrackNewUserAccountCreatedFromDeliveryService {

  /**
   * Both collaborators are final and set through the Lombok all-args constructor.
   */
  private final PipClient pipClient;
  /**
   * Passed to PipUser.from to build the tracked user profile.
   */
  private final IConfigManager configManager;

  /**
   * This method listens for NewUserAccountCreatedFromDeliveryEvent events and tracks the new user
   * and the account creation with the PIP client
   * @param newUserAccountCreatedFromDeliveryEvent the event with the delivery share, user and pip
   *     fields
   */
  @Async
  @EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
  public void trackNewUserAccountCreatedFromDelivery(
    NewUserAccountCreatedFromDeliveryEvent newUserAccountCreatedFromDeliveryEvent
  ) {
    User user = newUserAccountCreatedFromDeliveryEvent.getUser();
    // The user is tracked before the event, and the event is then keyed by the same user uuid.
    pipClient.trackUser(PipUser.from(user, configManager));
    // The share uuid, SAML and LDAP flags and security level form the event payload; the session
    // and device ids from the event are passed alongside it.
    pipClient.trackEvent(
      user.getUuid(),
      AccountCreatedFromDeliveryPipEvent.from(
        newUserAccountCreatedFromDeliveryEvent.getDeliveryShare().getUuid(),
        user.isSamlUser(),
        user.isLdapUser(),
        newUserAccountCreatedFromDeliveryEvent.getSecurityLevel()
      ),
      newUserAccountCreatedFromDeliveryEvent.getPipSessionId(),
      newUserAccountCreatedFromDeliveryEvent.getPipDeviceId()
    );
  }
}
