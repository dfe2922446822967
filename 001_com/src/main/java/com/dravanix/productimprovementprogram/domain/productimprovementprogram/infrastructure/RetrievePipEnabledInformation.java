/*
 * Decides whether product improvement program tracking applies by combining two injected property
 * flags with the user's own setting from the user repository. pipFeatureEnabled gates every check.
 * The instance-wide flag is used only by the uuid-based check and isPipEnabledForInstance, while
 * the "ignoring" variants look at the user's setting alone.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.dravanix.server.model.User;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Setter
@RequiredArgsConstructor
public class RetrievePipEnabledInformation {

    @Value("${dravanix.productImprovementProgram.enabled}")
    boolean pipFeatureEnabled;

    @Value("${dravanix.productImprovementProgram.global.enabled}")
    boolean pipEnabledForInstance;

    private final IUserRepository userRepository;


    public boolean isPipEnabledRespectingInstanceSetting(String userUuid) {
        // Short-circuits, so the repository is queried only when both flags are true.
        return isPipEnabledForInstance() && userRepository.hasPipEnabledByUuid(userUuid);
    }

    public boolean isPipEnabledIgnoringInstanceSetting(User userToBeTracked) {
        // Takes the flag from the given User object without calling the repository.
        return pipFeatureEnabled && userToBeTracked.isPipEnabled();
    }

    public boolean isPipEnabledIgnoringInstanceSetting(String userAddress) {
        return pipFeatureEnabled && userRepository.hasPipEnabledByAddress(userAddress);
    }


    public boolean isPipEnabledForInstance() {
        return pipFeatureEnabled && pipEnabledForInstance;
    }
}
