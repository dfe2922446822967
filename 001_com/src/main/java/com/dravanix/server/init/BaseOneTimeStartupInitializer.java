package com.dravanix.server.init;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.util.Assert;

import java.io.IOException;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 *     To be extended for initializers which are to be executed on startup only one time.
 * </p>
 * <p>
 *     On these initializers, &quot;enabled&quot; is determined by the config value of the specified configKey of this initializer.
 * </p>
 */
@Log4j2
public abstract class BaseOneTimeStartupInitializer implements IStartupInitializer {

    @Setter
    @Getter
    private IConfigManager configManager;

    @Setter(value = AccessLevel.PROTECTED)
    private String enabledConfigKey;

    /**
     * When doInit sets this to true, the executed flag is not saved and the work repeats on the
     * next startup.
     */
    @Setter
    @Getter
    private boolean shouldRetryOnNextStartup;

    protected BaseOneTimeStartupInitializer(final IConfigManager configManager, final String enabledConfigKey) {
        this.configManager = configManager;
        this.enabledConfigKey = enabledConfigKey;
    }

    protected abstract void doInit() throws IOException;

    /**
     * The flag is written only after doInit returns. An exception leaves it false, so the work is
     * retried on the next startup. By Spring's default rules, a RuntimeException rolls back the
     * transaction and a checked IOException does not.
     */
    @Override
    @Transactional
    public void init() throws IOException {
        Assert.notNullOrEmpty(enabledConfigKey, "No config key is set. Cannot execute initializer.");
        if (!configManager.findValueBoolean(enabledConfigKey)) {
            doInit();
            if (!shouldRetryOnNextStartup) {
                configManager.saveValue(enabledConfigKey, true);
                log.info("Set one time startup initializer {} to state executed[{}]", ClassUtils.getSimpleName(this.getClass()), enabledConfigKey);
            } else {
                log.info("Startup initializer {} will retry on next run.", ClassUtils.getSimpleName(this.getClass()));
            }
        }
    }

}
