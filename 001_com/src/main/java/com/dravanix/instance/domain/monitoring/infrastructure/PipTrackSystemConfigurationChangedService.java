/*
 * Forwards changes of the global product-improvement-program switch to the client as a
 * tracking-started or tracking-stopped event. Spring invokes the listener only for a
 * ConfigChangedServerEvent whose author passes the check on the retrievePipEnabledInformation
 * bean. The method looks for the dravanix.productImprovementProgram.global.enabled entry among the
 * changes and drops the event if the entry is absent or its value did not change. It then resolves
 * the author by address and reads session and device ids from the injected request before sending.
 */
package com.dravanix.instance.domain.monitoring.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IPropertyChange;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipClient;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipDeviceId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipSessionId;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStartedBySystemPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStoppedBySystemPipEvent;
import com.dravanix.server.event.ConfigChangedServerEvent;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

@RequiredArgsConstructor
public class PipTrackSystemConfigurationChangedService {

    private final PipClient pipClient;
    private final IUserRepository userRepository;
    private final IConfigManager configManager;
    private final HttpServletRequest request;

    /**
     * The SpEL condition passes the event's user address to the retrievePipEnabledInformation
     * bean; when that returns false the method body is never entered.
     */
    @EventListener(condition = "@retrievePipEnabledInformation.isPipEnabledIgnoringInstanceSetting(#root.args[0].getUserAddress())")
    public void trackSystemConfigurationChanged(final ConfigChangedServerEvent event) {
        // Only the first matching change is used, so if one event carries the property twice,
        // later entries are ignored.
        final Optional<? extends IPropertyChange> pipEnabledProperty = event.getPropertyChanges().stream()
                .filter(propertyChange -> propertyChange.getPropertyDefinition().getName().equals("dravanix.productImprovementProgram.global.enabled"))
                .findFirst();
        if (pipEnabledProperty.isEmpty()) {
            return;
        }
        final IPropertyChange propertyChange = pipEnabledProperty.get();

        // Skip events where there was no actual change
        if (propertyChange.getNewValue().equals(propertyChange.getOldValue())) {
            return;
        }

        final String useraddress = event.getUserAddress();
        final User user = (User) userRepository.findByAddress(useraddress);
        // Both ids are taken before branching, so the started and stopped events carry identifiers
        // from the same request.
        final PipSessionId pipSessionId =  PipSessionId.fromRequestOrDefault(request);
        final PipDeviceId deviceId = PipDeviceId.fromRequestOrDefault(request);

        // The new value is stringified before parsing, so a Boolean or a String both work. Only a
        // case-insensitive "true" sends the started event; for example "TRUE" starts tracking,
        // while "yes" or "false" sends the stopped event.
        if (Boolean.parseBoolean(String.valueOf(propertyChange.getNewValue()))) {
            pipClient.trackTrackingChangedBySystem(
                    PipUser.from(user, configManager),
                    TrackingStartedBySystemPipEvent.from(useraddress),
                    pipSessionId,
                    deviceId
            );
        } else {
            pipClient.trackTrackingChangedBySystem(
                    PipUser.from(user, configManager),
                    TrackingStoppedBySystemPipEvent.from(useraddress),
                    pipSessionId,
                    deviceId
            );
        }
    }
}
