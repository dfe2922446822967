/*
 * Validates or seeds the trial activation config entry during startup, as initializer number 7 in
 * the ordering. Once the setup wizard is finished, the stored value must be present and must not
 * be -1, or startup is aborted with an exception. Before the wizard finishes, the entry is written
 * as 0.
 */
package com.dravanix.server.init;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.manager.management.IManagementManager;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Order(7)
@Component
@Log4j2
public class TrialPeriodInitializer implements IStartupInitializer {

    private IManagementManager managementManager;
    private IConfigManager configManager;

    @Override
    public void init() {
        if(managementManager.isWizardFinished()){
            Long activationTime = configManager.findValueLong("dravanix.trial.activationtime");
            // A missing value (null) or -1 aborts initialization by throwing. Any other number,
            // including the 0 saved below, is accepted and only logged.
            if (activationTime == null || activationTime == -1) {
                throw new IllegalStateException("Invalid modification of config entry 'dravanix.trial.activationtime'. Aborting.");
            } else {
                log.debug("Trial period check: Activation time of '{}' is OK.", activationTime);
            }
        } else {
            log.info("Wizard not finished yet, so DRAVANIX server starts the trial period will be initialized with an encrypted '0'");
            // This runs on every startup until the wizard is finished, so the entry is rewritten
            // to 0 each time.
            configManager.saveValue("dravanix.trial.activationtime", 0L); // this will start the trial period
        }
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setManagementManager(@Qualifier("managementManager") IManagementManager managementManager) {
        this.managementManager = managementManager;
    }

}
