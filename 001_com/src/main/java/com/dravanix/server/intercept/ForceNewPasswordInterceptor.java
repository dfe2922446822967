/*
 * Stops logged-in users whose password must be reset from reaching anything but ignored paths.
 * REST calls get a 403 JSON error. Web requests are redirected to the reset-password page with a
 * newly created reset ticket and the user's URL-encoded email. A session attribute equal to the
 * logged-in username skips the check; BypassForceNewPasswordInterceptorInterceptor sets that
 * attribute.
 */
package com.dravanix.server.intercept;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.process.IProcessManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.rest.RestUtil;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.lang.NonNull;
import org.springframework.web.servlet.HandlerInterceptor;

@Log4j2
public class ForceNewPasswordInterceptor implements HandlerInterceptor {

    /**
     * The session value under this key must equal the logged-in username exactly to take effect.
     */
    public static final String BYPASS_PASSWORD_ENFORCEMENT_ATTRIBUTE = "BYPASS_PASSWORD_ENFORCEMENT";

    @Setter
    private ISecurityManager securityManager;
    @Setter
    private IUserManager userManager;
    /**
     * Empty by default, so no path is exempt unless one is configured.
     */
    @Setter
    private Set<String> ignoredResourcePaths = new HashSet<>();
    @Setter
    private IProcessManager processManager;

    @Override
    public boolean preHandle(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull Object handler) throws IOException {
        if (forcedToSetNewPassword(request)) {
            if (RestUtil.isRestCall(request)) {
                handleRestForceNewPassword(response);
            } else {
                handleWebUiForceNewPassword(request, response);
            }
            // Returning false stops the handler; the response written above is all the client
            // receives.
            return false;
        }
        return true;
    }

    private void handleRestForceNewPassword(HttpServletResponse response) throws IOException {
        response.setStatus(403);
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        // The body nests the message: {"error": {"error": "Password change has been requested by
        // the administrator."}}.
        response.getWriter().write("{\"error\": " +
                "{\"error\": \"Password change has been requested by the administrator.\"}" +
                "}" +
                "");
        response.getWriter().flush();
    }

    private void handleWebUiForceNewPassword(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response) {
        // A new password reset ticket is created on every blocked web request, so repeated
        // requests produce repeated tickets.
        IUser user = securityManager.findLoggedInUser();
        RedirectUtil.redirectToPage(request, response, "/reset-password?processTicket=" + processManager.createPasswordResetTicket(user).getUuid() + "&email=" + URLEncoder.encode(user.getEmail(), StandardCharsets.UTF_8));
    }

    private boolean forcedToSetNewPassword(@NonNull HttpServletRequest request) {
        String username = securityManager.getLoggedInUsername();
        String resourcePath = RequestUtil.getResourcePath(request);

        HttpSession session = request.getSession(false);
        // The check against the username means a bypass stored for one user does not carry over to
        // a different user logged in with the same session.
        if (session != null && username != null && username.equals(session.getAttribute(BYPASS_PASSWORD_ENFORCEMENT_ATTRIBUTE))) {
            log.debug("Bypassing password enforcement for user '{}' and resource '{}'", username, resourcePath);
            return false; // Allow the request to proceed
        }

        // The anonymous name is compared case-sensitively, and only as "anonymoususer"; such users
        // and empty names are never forced.
        if (StringUtils.isNotEmpty(username) && !"anonymoususer".equals(username)) {
            // Paths are exempted by prefix; for example, an entry "/reset-password" also covers
            // "/reset-password?processTicket=...".
            boolean ignorePath = ignoredResourcePaths.stream().anyMatch(resourcePath::startsWith);
            if (!ignorePath) {
                IUser user = userManager.findUserByUsername(username);
                if (user != null && securityManager.isForcedToSetNewPassword(user)) {
                    log.info("New password forced for user '{}'", username);
                    return true;
                }
            }
        }

        return false;
    }

}
