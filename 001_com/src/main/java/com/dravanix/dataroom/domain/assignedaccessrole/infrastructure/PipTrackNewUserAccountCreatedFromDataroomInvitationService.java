/*
 * Sends product improvement tracking data when a new user account is created from a dataroom
 * invitation. It first registers the user, then an account-created event keyed by the user's UUID,
 * carrying the dataroom id, the SAML and LDAP flags and the event's session and device ids.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedFromDataroomInvitationPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.server.event.NewUserAccountCreatedFromDataroomEvent;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

@AllArgsConstructor
public class PipTrackNewUserAccountCreatedFromDataroomInvitationService {

    private final PipClient pipClient;
    private final IConfigManager configManager;

    /**
     * The condition is evaluated per event against the retrievePipEnabledInformation bean, so
     * nothing is tracked while it reports false; when it holds, the call runs asynchronously.
     */
    @Async
    @EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
    public void trackNewUserAccountCreatedFromDataroomInvitation(NewUserAccountCreatedFromDataroomEvent newUserAccountCreatedFromDataroomEvent) {
        var user = newUserAccountCreatedFromDataroomEvent.getUser();
        pipClient.trackUser(PipUser.from(user, configManager));
        pipClient.trackEvent(
            user.getUuid(),
            AccountCreatedFromDataroomInvitationPipEvent.from(
                newUserAccountCreatedFromDataroomEvent.getDataroomId().getId().toString(),
                user.isSamlUser(),
                user.isLdapUser()),
            newUserAccountCreatedFromDataroomEvent.getPipSessionId(),
            newUserAccountCreatedFromDataroomEvent.getPipDeviceId()
        );
    }
}
