/*
 * Checks passwords against a regular expression read from configuration, and accepts any non-blank
 * password when no expression is configured.
 */
package com.dravanix.server.manager.security;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.util.Stages;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ValidatePassword {

    private IConfigManager configManager;

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    public String getPasswordRegex() {
        // In the testing stage the empty string is returned, so isPasswordValid skips the regex
        // check there.
        return Stages.isTestingStage() ? "" : configManager.findValueString("dravanix.password.policy.regex");
    }

    public boolean isPasswordValid(String password) {

        if (StringUtils.isBlank(password)) {
            return false;
        }

        String passwordRegex = getPasswordRegex();

        if (StringUtils.isBlank(passwordRegex)) {
            return true;
        }

        // matches() requires the whole password to fit the pattern; a substring match is not
        // enough.
        return Pattern.compile(passwordRegex).matcher(password).matches();
    }

}
