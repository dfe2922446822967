/*
 * As an AuthenticationSuccessHandler bean, it is collected into the handler list that
 * ChainedAuthenticationHandler runs after each login, and it clears stored login messages before
 * recording the login.
 */
package com.dravanix.server.license;

import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.webui.util.LoginMessageUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Removes the login messages kept in the session and updates the user's login details
 */
@Log4j2
@RequiredArgsConstructor
@Component("sessionAuthSuccessHandler")
public class SessionAssignAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    private final ISecurityManager securityManager;

    /**
     * The transaction applies only when the method is called through the Spring proxy, as it is
     * when the chain invokes the injected bean.
     */
    @Transactional
    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        // Creating the session here, when none exists, also gives ChainedAuthenticationHandler a
        // session to store the upload limit in afterwards.
        HttpSession session = request.getSession(true);
        LoginMessageUtil.deleteMessage(session);
        securityManager.updateUserLoginDetails(authentication, request);
        log.debug("deleted messages and updating user login details for session [{}]", session.getId());
    }
}
