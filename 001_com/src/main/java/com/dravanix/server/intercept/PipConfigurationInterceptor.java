/*
 * On each request, puts the product-improvement settings of the logged-in user into the session as
 * a string map under "pipConfig". With no logged-in user, or when the settings lookup fails, it
 * stores a fallback map holding only pipEnabled=false. With no session it stores nothing. It never
 * blocks a request, since every path returns true.
 */
package com.dravanix.server.intercept;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IUser;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationProperties;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationPropertiesService;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.security.ISecurityManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.web.servlet.HandlerInterceptor;

@Log4j2
public class PipConfigurationInterceptor implements HandlerInterceptor {
    private static final String PIP_CONFIG_COULD_NOT_BE_FOUND = "PipConfigurationInterceptor could not be build: ";
    private static final String PIP_CONFIG = "pipConfig";
    @Setter
    private ISecurityManager securityManager;
    @Setter
    private PipConfigurationPropertiesService pipConfigurationPropertiesService;
    @Setter
    private ILicenseManager licenseManager;

    @Override
    public boolean preHandle(HttpServletRequest request,
                             HttpServletResponse response,
                             Object handler) {
        // Passing false means a session is never created here; the request just proceeds without
        // the attribute.
        var session = request.getSession(false);
        if (Objects.isNull(session)) {
            log.warn(PIP_CONFIG_COULD_NOT_BE_FOUND + "no valid session found");
            return true;
        }
        IUser user = securityManager.findLoggedInUser();
        if (Objects.isNull(user)) {
            log.warn(PIP_CONFIG_COULD_NOT_BE_FOUND + "no logged in user found");
            session.setAttribute(PIP_CONFIG, provideDefaultConfigMap());
            return true;
        }
        // The user's UUID string is parsed with UUID.fromString, which throws
        // IllegalArgumentException if it is not in UUID form.
        var result = pipConfigurationPropertiesService.getPipConfigurationProperties(UUID.fromString(user.getUuid()));
        if (Result.hasFailed(result)) {
            log.warn(PIP_CONFIG_COULD_NOT_BE_FOUND + Result.getFailure(result));
            session.setAttribute(PIP_CONFIG, provideDefaultConfigMap());
            return true;
        }
        // Every entry is stored as a string; for example, an enabled flag becomes "true".
        var pipConfig = new HashMap<String, String>();
        PipConfigurationProperties pipConfigurationProperties = result.get();
        pipConfig.put("pipEnabled", String.valueOf(pipConfigurationProperties.isPipEnabled()));
        pipConfig.put("amplitudeEnvironment", pipConfigurationProperties.getAmplitudeEnvironment());
        pipConfig.put("amplitudeApiKey", pipConfigurationProperties.getAmplitudeApiKey());
        pipConfig.put("amplitudeUrl", pipConfigurationProperties.getAmplitudeUrl());
        // The customer ID comes from the license, not from the settings result.
        pipConfig.put("customerId", licenseManager.getLicense().getCustomerId());
        session.setAttribute(PIP_CONFIG, pipConfig);
        return true;
    }

    /**
     * A new map is built on each call, so no two sessions share one instance.
     */
    private static HashMap<String, String> provideDefaultConfigMap() {
        var defaultPipConfig = new HashMap<String, String>();
        defaultPipConfig.put("pipEnabled", "false");
        return defaultPipConfig;
    }
}
