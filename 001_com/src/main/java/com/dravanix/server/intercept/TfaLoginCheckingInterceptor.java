/*
 * Sends logged-in users to the two-factor login page until their session records the check as
 * passed. Requests with no username, or on an ignored path, pass untouched. If a logged-in user
 * has no session, the request is redirected to login with the requested URI, HTML-escaped, as the
 * continue target. Otherwise, when the session is not a SecuForm submission, SMS two-factor login
 * is active and the session has no true check flag, the escaped target path is saved in the
 * session and the browser is sent to tfaLogin.html.
 */
package com.dravanix.server.intercept;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.server.util.TfaUtil;
import com.dravanix.util.SecurityUtil;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.web.servlet.HandlerInterceptor;

@Log4j2
public class TfaLoginCheckingInterceptor implements HandlerInterceptor {

    @Setter
    private IConfigManager configManager;
    @Setter
    private ISecurityManager securityManager;
    @Setter
    private IUserManager userManager;
    /**
     * Empty by default, so every path is checked unless prefixes are configured.
     */
    @Setter
    private Set<String> ignoredResourcePaths = Collections.emptySet();

    /**
     * Holds the HTML-escaped path that the user originally asked for.
     */
    public static final String SESSION_PARAM_TFA_LOGIN_REDIRECT_TARGET = "sessionParamTfaLoginRedirectTarget";
    /**
     * Only a Boolean true under this key counts as a passed check; anything else leads to the
     * redirect.
     */
    public static final String SESSION_PARAM_TFA_LOGIN_CHECKED = "sessionParamTfaLoginChecked";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
        String username = securityManager.getLoggedInUsername();

        if (StringUtils.isNotEmpty(username) && !ignoreURLForTfaLogin(request)) {
            log.debug("Checking two factor authentication for user '{}'", username);

            var session = request.getSession(false);
            if (session == null) {
                log.warn("No active session for logged in user '{}'", username);
                // For example, the URI "/a<b" becomes "/login?continue=/a&lt;b". A null URI falls
                // back to "/secumails/inbox".
                RedirectUtil.redirectToPage(request, response, Optional.ofNullable(request.getRequestURI())
                                .map(StringEscapeUtils::escapeHtml4)
                                .map(value -> "/login?continue=" + value)
                                .orElse("/secumails/inbox"));
                return false;
            }

            // The conditions short-circuit, so the user is looked up only when the first two
            // conditions hold.
            if (!isSecuFormSubmission(session)
                    && TfaUtil.isTfaSmsActivatedForLoggedinUser(configManager)
                    && tfaLoginMustBeChecked(request, userManager.findUserByUsername(username), session)) {
                session.setAttribute(SESSION_PARAM_TFA_LOGIN_REDIRECT_TARGET,
                        StringEscapeUtils.escapeHtml4(RequestUtil.getResourcePath(request, true, false)));
                response.sendRedirect(
                        RequestUtil.getUrl(request, "/webui/tfaLogin.html"));
                return false;
            }
        }
        return true;
    }

    private boolean isSecuFormSubmission(HttpSession session) {
        // Only a String attribute counts; other types are treated as absent, and a blank value is
        // treated as no submission.
        var permittedSecuformUuid = Optional.ofNullable(session.getAttribute("dravanix.permitted.secuform.uuid"))
                .filter(String.class::isInstance)
                .map(String.class::cast);

        return permittedSecuformUuid.isPresent() && StringUtils.isNotBlank(permittedSecuformUuid.get());
    }

    private boolean tfaLoginMustBeChecked(HttpServletRequest request, IUser user, HttpSession session) {
        Boolean tfaLoginChecked = null;
        // A missing or non-Boolean value leaves the flag null, which requires the check.
        if (session.getAttribute(SESSION_PARAM_TFA_LOGIN_CHECKED) instanceof Boolean flag) {
            tfaLoginChecked = flag;
        }
        // An anonymous user is never sent to the two-factor page.
        return !ignoreURLForTfaLogin(request) && !SecurityUtil.isAnonymousUser(user)
                && (tfaLoginChecked == null || !tfaLoginChecked);
    }

    private boolean ignoreURLForTfaLogin(HttpServletRequest request) {
        var resourcePath = RequestUtil.getResourcePath(request);
        // Paths are exempted by prefix match against the configured entries.
        return ignoredResourcePaths.stream().anyMatch(resourcePath::startsWith);
    }
}
