/*
 * Denies Outlook add-in logins to users who lack ROLE_OUTLOOK. The User-Agent of the request bound
 * to the current thread decides whether the check applies. For other clients the method returns
 * without looking at the user. A denial is an AuthenticationFailedException of type
 * OUTLOOK_BLOCKED.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.model.IUser;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.server.security.domain.auth.infrastructure.AuthFailedType;
import com.dravanix.server.security.domain.auth.infrastructure.AuthenticationFailedException;
import com.dravanix.util.SecurityUtil;
import com.dravanix.webui.util.WebuiTools;

import jakarta.servlet.http.HttpServletRequest;

import lombok.extern.log4j.Log4j2;

import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component("outlookPostAuthenticationChecker")
@Order(3)
@Log4j2
public class OutlookPostAuthenticationChecker implements PostAuthenticationChecker {

    @Override
    public void checkAuthentication(Authentication authentication) {
        // currentRequestAttributes throws IllegalStateException when no request is bound, so this
        // checker needs an active web request.
        HttpServletRequest currentRequest = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        final String userAgentString = currentRequest.getHeader("User-Agent");
        if (WebuiTools.isOutlookAddIn(userAgentString)) {
            IUser userFromAuthentication = AuthenticationHelper.getUserFromAuthentication(authentication);
            if (!SecurityUtil.isUserInRole(userFromAuthentication, "ROLE_OUTLOOK")) {
                // A null user reaches isUserInRole as is. If that returns false, the message shows
                // N/A instead of a name.
                throw new AuthenticationFailedException("Login for user: '" + (userFromAuthentication != null ? userFromAuthentication.getName() : "N/A") + "' denied because of missing group access right", AuthFailedType.OUTLOOK_BLOCKED);
            }
        }
    }
}
