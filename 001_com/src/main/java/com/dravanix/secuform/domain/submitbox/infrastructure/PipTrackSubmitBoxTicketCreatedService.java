/*
 * Forwards a created submit-box ticket to the product improvement program client. The ticket's
 * recipient is sent as a user, then a ticket-created event keyed by that user's UUID and carrying
 * the ticket's session and device ids. Instances are built by SubmitBoxConfiguration with the
 * qualified client and the config manager.
 */
package com.dravanix.secuform.domain.submitbox.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.SubmitboxTicketCreatedPipEvent;
import com.dravanix.secuform.domain.submitbox.model.SubmitBoxTicketCreated;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Log4j2
public class PipTrackSubmitBoxTicketCreatedService {

  PipClient pipClient;
  IConfigManager configManager;

  /**
   * Spring checks this condition against the bean named retrievePipEnabledInformation, so nothing
   * is tracked while its flag is false.
   */
  @EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
  public void trackSubmitBoxCreated(SubmitBoxTicketCreated submitBoxTicketCreated) {
    var createdFor = submitBoxTicketCreated.getCreatedFor();
    // The user record is sent before the event that refers to it by UUID.
    pipClient.trackUser(PipUser.from(createdFor, configManager));
    pipClient.trackEvent(
        createdFor.getUuid(),
        SubmitboxTicketCreatedPipEvent.from(
            submitBoxTicketCreated.getIsCreatedByOwner(),
            submitBoxTicketCreated.getSecurityLevel(),
            submitBoxTicketCreated.getSubmitBoxId(),
            submitBoxTicketCreated.getSubmitBoxTicketId()),
        submitBoxTicketCreated.getPipSessionId(),
        submitBoxTicketCreated.getPipDeviceId());
  }
}
