package com.dravanix.config.model;

import com.dravanix.config.manager.IConfigManager;

/**
 * Implemented by objects created outside Spring that read config values once the config manager
 * exists, such as the Log4j configuration factory.
 */
public interface IConfigManagerAware {

    void setConfigManager(IConfigManager configManager);
}
