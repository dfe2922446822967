/*
 * Turns a failed login into a response. Calls that RestUtil classifies as REST get status 401 and
 * an "Authorization-Errors" header holding a JSON list of error entries. All other calls go
 * through the base class to a failure URL, which is the injected base URL plus a code telling the
 * web UI why the login failed. Both paths may record the failure with the captcha manager and
 * report that a captcha is required once it says so. The collaborators and base URL arrive through
 * setters, so they must be set before the first failure is handled.
 */
package com.dravanix.server.authentication.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravanix.server.authentication.exception.post.AuthAppAuthenticationException;
import com.dravanix.server.authentication.exception.post.PostAuthenticationCheckException;
import com.dravanix.server.authentication.post.PostAuthenticationCollectionException;
import com.dravanix.server.manager.captcha.ICaptchaManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.rest.RestUtil;
import com.dravanix.util.HeaderUtil;
import com.dravanix.webui.util.WebuiTools;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.authentication.www.BasicAuthenticationConverter;
import org.springframework.stereotype.Component;

@Log4j2
@Component("customAuthenticationFailureHandler")
public class CustomSimpleUrlAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler {
    /**
     * Each code is appended to customDefaultFailureUrl, so with a base URL U a captcha failure
     * sends the browser to U + "2".
     */
    public static final String WEBUI_AUTHENTICATION_ERROR_CODE = "1";
    public static final String WEBUI_BAD_CAPTCHA_ERROR_CODE = "2";
    public static final String WEBUI_LDAP_AUTHENTICATION_ERROR_CODE = "3";
    private ICaptchaManager captchaManager;
    private ISecurityManager securityManager;
    private String customDefaultFailureUrl;
    /**
     * Reads the username from an "Authorization: Basic" header and returns null when there is no
     * such header.
     */
    private final BasicAuthenticationConverter basicAuthConverter = new BasicAuthenticationConverter();

    @Override
    public void onAuthenticationFailure(
        HttpServletRequest request,
        HttpServletResponse response,
        AuthenticationException exception
    ) throws IOException, ServletException {
        // A request takes exactly one of the two paths, so a failure is counted at most once per
        // request.
        if (RestUtil.isRestCall(request)) {
            handleRestAuthFailure(request, response, exception);
        } else {
            handleWebUiAuthenticationFailure(request, response, exception);
        }
    }

    private void handleRestAuthFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception)
        throws JsonProcessingException {

        String userAgent = request.getHeader(HttpHeaders.USER_AGENT);

        // The chained manager throws this only after a provider has accepted the credentials, so
        // it is not counted as a failed login and gets no captcha check.
        if (exception instanceof PostAuthenticationCollectionException) {
            PostAuthenticationCollectionException postAuthenticationCollectionException = (PostAuthenticationCollectionException)exception;
            handlePostAuthenticationException(response, postAuthenticationCollectionException);
        } else {
            handleRestAuthFailure(request, response, userAgent);
        }
    }

    /**
     * Respond with headers collection of errors which appeared for attempted post authentication check
     */
    private void handlePostAuthenticationException(HttpServletResponse response, PostAuthenticationCollectionException postAuthenticationCollectionException)
        throws JsonProcessingException {
        // Each collected check failure becomes one header entry, kept in the order the checkers
        // failed.
        responseUnauthorized(
            response,
            postAuthenticationCollectionException.getExceptions().stream()
                .map(PostAuthenticationCheckException::convertToErrorsEntry)
                .collect(Collectors.toList())
        );
    }

    /**
     * Overload of the exception-based method, taking only the already-read user agent.
     */
    private void handleRestAuthFailure(HttpServletRequest request, HttpServletResponse response, String userAgent)
        throws JsonProcessingException {
        // Requests whose user agent marks them as the process client or the Outlook add-in skip
        // failure counting and the captcha, and always get WRONG_CREDENTIALS.
        if (!WebuiTools.isProcessClient(userAgent) && !WebuiTools.isOutlookAddIn(userAgent)) {
            UsernamePasswordAuthenticationToken basicAuthPrincipal = basicAuthConverter.convert(request);
            // A form login that asks for JSON has no Authorization header, only the username parameter.
            String username = basicAuthPrincipal != null ? basicAuthPrincipal.getPrincipal().toString() : request.getParameter("username");
            // The username can be null here when there is neither a Basic header nor a username
            // parameter, and it is passed on unchanged.
            captchaManager.registerFailedAuthentication(username);

            // The check runs after the failure is registered, so the very failure that reaches the
            // captcha threshold already answers CAPTCHA_REQUIRED.
            if (this.captchaManager.isCaptchaRequired(username)) {
                responseUnauthorized(
                    response,
                    List.of(
                        new PostAuthenticationCheckException.AuthenticationErrorsEntry(HeaderUtil.AuthorizationError.CAPTCHA_REQUIRED)
                    )
                );
                return;
            }
        }

        // Reached for excluded clients and whenever no captcha is required yet.
        responseUnauthorized(
            response,
            List.of(
                new PostAuthenticationCheckException.AuthenticationErrorsEntry(HeaderUtil.AuthorizationError.WRONG_CREDENTIALS)
            )
        );
    }

    /**
     * Respond with status 401 and the given errors as JSON in the Authorization-Errors header.
     */
    private void responseUnauthorized(HttpServletResponse response, List<PostAuthenticationCheckException.AuthenticationErrorsEntry> errors) throws JsonProcessingException {
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        // A single error serialises as a one-element JSON array; a fresh ObjectMapper is built on
        // every call.
        response.addHeader("Authorization-Errors", new ObjectMapper().writeValueAsString(errors));
    }

    /**
     * Handle invalid authentication in WebUI. Synchronized, as the failure URL set here for one
     * request is a field of this shared bean that the base class reads.
     */
    private synchronized void handleWebUiAuthenticationFailure(
        HttpServletRequest request,
        HttpServletResponse response,
        AuthenticationException exception
    ) throws IOException, ServletException {
        // An AuthAppAuthenticationException is not counted, and it leaves defaultFailureUrl as the
        // previous failure set it.
        if (!(exception instanceof AuthAppAuthenticationException)) {
            String username = request.getParameter("username");
            this.captchaManager.registerFailedAuthentication(username);
            if (this.captchaManager.isCaptchaRequired(username)) {
                log.info(
                    "Captcha is required for user '{}' on ({})",
                    username,
                    HeaderUtil.sanitizeUserAgent(request.getHeader(HttpHeaders.USER_AGENT))
                );
                this.setDefaultFailureUrl(
                    customDefaultFailureUrl + WEBUI_BAD_CAPTCHA_ERROR_CODE
                );
            } else {
                // The null check keeps the LDAP lookup from running for form posts that have no
                // username parameter.
                if(username != null && this.securityManager.isLDAPUser(username)) {
                    this.setDefaultFailureUrl(
                        customDefaultFailureUrl + WEBUI_LDAP_AUTHENTICATION_ERROR_CODE
                    );
                }else {
                    this.setDefaultFailureUrl(
                        customDefaultFailureUrl + WEBUI_AUTHENTICATION_ERROR_CODE
                    );
                }
            }
        }

        // The base class redirects or forwards to defaultFailureUrl. It must run inside this
        // synchronized method so that it reads the URL chosen for this request.
        super.onAuthenticationFailure(request, response, exception);
    }

    @Autowired
    public void setCaptchaManager(@Qualifier("captchaManager") ICaptchaManager captchaManager) {
        this.captchaManager = captchaManager;
    }

    @Autowired
    public void setCustomDefaultFailureUrl(@Qualifier("defaultFailureUrl") String customDefaultFailureUrl) {
        this.customDefaultFailureUrl = customDefaultFailureUrl;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

}
