package com.dravanix.config.resource;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.type.AccountCleanupAction;
import com.dravanix.config.type.BooleanConfigType;
import com.dravanix.config.type.CronConfigType;
import com.dravanix.config.type.EnumConfigType;
import com.dravanix.config.type.FileConfigType;
import com.dravanix.config.type.IConfigType;
import com.dravanix.config.type.IntegerConfigType;
import com.dravanix.config.type.IpRangeConfigType;
import com.dravanix.config.type.LongConfigType;
import com.dravanix.config.type.PasswordConfigType;
import com.dravanix.config.type.SecretKeyConfigType;
import com.dravanix.config.type.StringArrayConfigType;
import com.dravanix.config.type.StringConfigType;
import com.dravanix.config.type.TimeoutConfigType;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Resolves the type names of config-definition.xml to config types. The types given to the
 * constructor (Spring beans such as "userGroup") come before the built-in ones.
 */
public class ConfigTypeFactory {

    /** Type names that are plain strings and differ only in how the admin form shows them. */
    private static final String[] STRING_TYPE_NAMES = { "string", "text", "select", "path", "userTimestampField", "color" };

    private final Map<String, IConfigType> configTypes = new HashMap<>();

    public ConfigTypeFactory(final Map<String, IConfigType> customConfigTypes) {
        for (final String stringTypeName : STRING_TYPE_NAMES) {
            register(new StringConfigType(stringTypeName));
        }
        Stream.of(new PasswordConfigType(), new BooleanConfigType(), new IntegerConfigType(), new LongConfigType(),
                        new StringArrayConfigType(), new FileConfigType(), new CronConfigType(), new TimeoutConfigType(),
                        new IpRangeConfigType(), new SecretKeyConfigType(),
                        new EnumConfigType<>("accountCleanupAction", AccountCleanupAction.class))
                .forEach(this::register);
        configTypes.putAll(customConfigTypes);
    }

    private void register(final IConfigType configType) {
        configTypes.put(configType.getTypeName(), configType);
    }

    /**
     * @throws ConfigException if no type has that name
     */
    public IConfigType getConfigType(final String typeName) {
        final IConfigType configType = configTypes.get(typeName);
        if (configType == null) {
            throw new ConfigException("Unknown config type '" + typeName + "'! Known types: " + configTypes.keySet());
        }
        return configType;
    }
}
