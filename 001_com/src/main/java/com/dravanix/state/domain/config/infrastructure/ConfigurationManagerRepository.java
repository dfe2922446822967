/*
 * Answers configuration lookups through IConfigManager: by global key, by a user loaded from its
 * UUID, or as a boolean flag resolved across the user's groups. A found value is wrapped with its
 * key in SystemConfiguration, and a missing one gives an empty Optional.
 */
package com.dravanix.state.domain.config.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.state.domain.config.model.SystemConfiguration;
import com.dravanix.state.domain.config.model.SystemConfigurations;

import java.io.Serializable;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * Lombok generates a package-private constructor taking configManager then userRepository.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ConfigurationManagerRepository implements SystemConfigurations {

    private final IConfigManager configManager;
    private final IUserRepository userRepository;

    @Override
    public Optional<SystemConfiguration> findConfigurationByKey(String key) {
        // The whole insensitive-value map is fetched on each call, and an absent key yields null,
        // so the result is empty.
        Serializable result = (Serializable) configManager.findAllInsensitiveValues().get(key);
        if (result == null) {
            return Optional.empty();
        }
        return Optional.of(SystemConfiguration.from(key, result));
    }

    @Override
    public Optional<SystemConfiguration> findConfigurationByUserIdAndKey(UUID userId, String key) {
        IUser user = userRepository.findByUuid(userId.toString());
        Serializable result = configManager.findValueOnPropertyHolder(key, user);
        if (result == null) {
            return Optional.empty();
        }
        return Optional.of(SystemConfiguration.from(key, result));
    }

    @Override
    public Optional<SystemConfiguration> findBooleanConfigurationByUserIdAndKeyAndCheckEachGroupOfUser(UUID userId, String key) {
        IUser user = userRepository.findByUuid(userId.toString());
        final Set<? extends IUserGroup> userGroups = user.getGroups();
        // After the loop, result is FALSE when any group set the flag false. Without any TRUE, the
        // answer is that FALSE, or empty when no group has a value or the user has no groups.
        Boolean result = null;
        for (IUserGroup userGroup : userGroups) {
            Boolean value = (Boolean) configManager.findValueOnPropertyProvider(key, userGroup);
            // A null group value leaves result unchanged; for example, groups A false, B unset and
            // C true return true at C, while A false and B unset end with FALSE.
            if (value != null) {
                result = value;
            }

            // the first group enabling the flag decides
            if (Boolean.TRUE.equals(result)) {
                return Optional.of(SystemConfiguration.from(key, true));
            }
        }

        if (result == null) {
            return Optional.empty();
        }

        // Only reached holding FALSE, since TRUE returns inside the loop.
        return Optional.of(SystemConfiguration.from(key, result));
    }

}
