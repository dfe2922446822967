/*
 * Spring MVC interceptor that runs before the handler. A request whose resource path is in the
 * configured set of dataroom page paths gets a 403 and stops the chain when no licence is loaded
 * or the licence lacks the datarooms module. All other requests pass. The licence manager and the
 * path set are injected by setter, and the set is empty by default, so nothing is blocked until
 * paths are configured.
 */
package com.dravanix.admin.domain.dataroom.interceptor;

import com.dravanix.config.GroupKey;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.util.RequestUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.springframework.lang.NonNull;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Refuses the dataroom pages of the admin console with 403 unless the licence contains the
 * datarooms module.
 */
@Log4j2
public class DataroomRequestInterceptor implements HandlerInterceptor {

    @Setter
    private ILicenseManager licenseManager;

    /** Resource paths (without context path) of the dataroom pages. */
    @Setter
    private Set<String> dataroomResourcePaths = new HashSet<>();

    @Override
    public boolean preHandle(@NonNull final HttpServletRequest request, @NonNull final HttpServletResponse response,
                             @NonNull final Object handler) throws IOException {
        final String resourcePath = RequestUtil.getResourcePath(request);
        // Paths match only as exact strings, not by prefix, and the licence is consulted only for
        // those paths.
        if (dataroomResourcePaths.contains(resourcePath) && !isDataroomsModuleLicensed()) {
            log.warn("Request to '{}' refused, the licence does not contain the datarooms module", resourcePath);
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            // Returning false tells Spring not to invoke the handler, since the response has
            // already been sent.
            return false;
        }
        return true;
    }

    private boolean isDataroomsModuleLicensed() {
        // The null check comes first, so a missing licence refuses the request without asking
        // about modules.
        return licenseManager.getLicense() != null && licenseManager.hasModuleEnabled(GroupKey.CONFIG_GROUP_DATAROOMS);
    }
}
