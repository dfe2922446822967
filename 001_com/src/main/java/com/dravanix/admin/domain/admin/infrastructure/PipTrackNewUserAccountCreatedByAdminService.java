/*
 * Listens for accounts that an admin has created and reports them to the product improvement
 * program. It first sends the user's profile, then an account-created event with the SAML and LDAP
 * flags, the session id and the device id.
 */
package com.dravanix.admin.domain.admin.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.AccountCreatedByAdminPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.server.event.NewUserAccountCreatedByAdminEvent;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class PipTrackNewUserAccountCreatedByAdminService {

    private final PipClient pipClient;

    private final IUserRepository userRepository;

    private final IConfigManager configManager;

    /**
     * The SpEL condition calls the retrievePipEnabledInformation bean, so the listener runs only
     * when PIP is enabled for this instance.
     */
    @EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledForInstance")
    public void trackNewUserAccountCreatedByAdmin(NewUserAccountCreatedByAdminEvent newUserAccountCreatedByAdminEvent) {
        IUser rawUser = newUserAccountCreatedByAdminEvent.getUser();

        // The event may carry an IUser that is not a User. In that case the user is reloaded by
        // UUID from the repository and cast to User.
        User user = rawUser instanceof User casted ? casted : (User) userRepository.findByUuid(rawUser.getUuid());
        pipClient.trackUser(PipUser.from(user, configManager));
        // The event is keyed by the user's UUID, the same user whose profile the line above has
        // just sent.
        pipClient.trackEvent(user.getUuid(), AccountCreatedByAdminPipEvent.from(user.isSamlUser(), user.isLdapUser()),
            newUserAccountCreatedByAdminEvent.getPipSessionId(), newUserAccountCreatedByAdminEvent.getPipDeviceId());
    }
}
