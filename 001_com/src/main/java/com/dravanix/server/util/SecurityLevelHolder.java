/*
 * Reads four "allow security level" config flags once in the constructor and answers whether a
 * numeric level is allowed. The levels are keyed as 0, 10, 20 and 30, and any other number, or a
 * flag the config returned as null, counts as not allowed. Later config changes are not picked up.
 */
package com.dravanix.server.util;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.util.ISecurityLevelHolder;

import java.util.HashMap;
import java.util.Map;

import lombok.ToString;

import org.apache.commons.lang3.BooleanUtils;

@ToString
public class SecurityLevelHolder implements ISecurityLevelHolder {

    private final IConfigManager configManager;

    private final Map<Integer, Boolean> securityLevelMap;

    public SecurityLevelHolder(IConfigManager manager) {
        this.configManager = manager;
        this.securityLevelMap = new HashMap<>(4);

        //initialize the security levels once
        this.initializeSecurityLevelsWithManager();
    }

    /**
     * Initializes the {@link #securityLevelMap} with all security levels.
     */
    private void initializeSecurityLevelsWithManager(){
        // The key is offset from the config name: level 1 is stored under 0, level 2 under 10, and
        // so on.
        Boolean level1 = configManager.findValueBoolean("dravanix.allow.security.level.1");
        this.securityLevelMap.put(0, level1);

        Boolean level2 = configManager.findValueBoolean("dravanix.allow.security.level.2");
        this.securityLevelMap.put(10, level2);

        Boolean level3 = configManager.findValueBoolean("dravanix.allow.security.level.3");
        this.securityLevelMap.put(20, level3);

        Boolean level4 = configManager.findValueBoolean("dravanix.allow.security.level.4");
        this.securityLevelMap.put(30, level4);
    }

    public boolean isSecurityLevelAllowed(final int securityLevel) {
        //use the previously saved security levels
        Boolean levelAllowed = this.securityLevelMap.get(securityLevel);
        // A key that is absent, such as 5 or 40, gives null here, which becomes false.
        levelAllowed = BooleanUtils.toBooleanDefaultIfNull(levelAllowed, false);

        return levelAllowed;
    }
}
