/*
 * After a successful login, resolves the user from the authentication through AuthenticationHelper
 * and asks the config manager to combine the group configurations for that user. When no user can
 * be resolved, the handler returns without touching configuration. findLoggedInUser is protected,
 * so a subclass can change how the user is found.
 */
package com.dravanix.server.authentication.success.handler;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.server.security.AuthenticationHelper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class PropertySettingAuthenticationSuccessHandler
        implements AuthenticationSuccessHandler {
    private IConfigManager configManager;
    
    protected IUser findLoggedInUser(Authentication authentication) {
        return AuthenticationHelper.getUserFromAuthentication(authentication);
    }

    @Override
    public void onAuthenticationSuccess(
            HttpServletRequest request, HttpServletResponse response,
            Authentication authentication) {
        IUser user = findLoggedInUser(authentication);
        // A null user means the authentication did not yield an IUser, so no configuration is
        // combined for this login.
        if (user == null) {
            return; // abort
        }
        // This runs once for each successful login, with the user resolved from that login's
        // authentication.
        configManager.combineGroupConfigurations(user);
    }

    @Autowired
    public void setConfigManager(
            @Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }
}
