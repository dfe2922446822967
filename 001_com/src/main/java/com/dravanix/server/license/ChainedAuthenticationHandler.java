package com.dravanix.server.license;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.rest.RestUtil;
import com.dravanix.util.FileUtil;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

@Log4j2
@Component
public class ChainedAuthenticationHandler extends SavedRequestAwareAuthenticationSuccessHandler {
    /**
     * Session attribute name that holds the upload size limit, in bytes, written after every
     * login.
     */
    public static final String WEB_UPLOAD_MAX_FILE_SIZE_SESSION_ATTRIBUTE = "dravanix.web.upload.max.file.size";
    /**
     * Registered in the constructor as the target URL parameter, so a login request such as
     * ?redirect=/home can name its own redirect target.
     */
    public static final String REDIRECT_REQUEST_PARAMETER = "redirect";
    /**
     * Ant pattern; '*' matches one path segment, so /sso/login matches but /sso/a/b does not.
     */
    private static final String REDIRECT_BLACK_LIST = "/sso/*";

    /**
     * Session-backed cache of the request that triggered the login; it is read by
     * setRedirectHeader and can be replaced via setRequestCache.
     */
    private RequestCache requestCache = new HttpSessionRequestCache();

    private IConfigManager configManager;
    /**
     * Injected as a lazy proxy, so the listed beans are resolved at first use rather than when
     * this bean is created.
     */
    private List<AuthenticationSuccessHandler> authenticationSuccessHandlers;

    ChainedAuthenticationHandler() {
        super.setTargetUrlParameter(REDIRECT_REQUEST_PARAMETER);
    }

    @Override
    public void onAuthenticationSuccess(final HttpServletRequest request, final HttpServletResponse response, final Authentication authentication) throws IOException, ServletException {

        // A handler that commits the response, for example by redirecting, stops the browser
        // redirect below, because that redirect is skipped on a committed response.
        for (AuthenticationSuccessHandler authenticationSuccessHandler : authenticationSuccessHandlers) {
            log.debug("Handling authentication success in {}", authenticationSuccessHandler.getClass().getSimpleName());
            authenticationSuccessHandler.onAuthenticationSuccess(request, response, authentication);

        }
        if (RestUtil.isRestCall(request)) {
            // The redirect target goes into a header and the status is 200, instead of sending a
            // redirect response.
            setRedirectHeader(request, response);

            response.setStatus(200);

        } else {
            // redirecting is only possible while the response has not been committed yet
            if (!response.isCommitted()) {
                if (REDIRECT_BLACK_LIST != null) {
                    // getRequestURI includes the context path, so under a non-root context path
                    // the pattern does not match /ctx/sso/x.
                    if (!new AntPathMatcher().match(REDIRECT_BLACK_LIST, request.getRequestURI())) {
                        superOnAuthenticationSuccess(request, response, authentication);
                    }
                } else {
                    superOnAuthenticationSuccess(request, response, authentication);
                }
            }
        }
        // Runs for REST and browser logins alike. It needs an existing session, such as one
        // created by a chained handler, because getSession(false) returns null when there is none.
        setWebUploadMaxFileSize(request);
    }

    @Lazy
    @Autowired
    public void setAuthenticationSuccessHandlers(final List<AuthenticationSuccessHandler> authenticationSuccessHandlers) {
        this.authenticationSuccessHandlers = authenticationSuccessHandlers;
    }


    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    private void setRedirectHeader(HttpServletRequest request, HttpServletResponse response) {
        final SavedRequest savedRequest = requestCache.getRequest(request, response);
        // Only set Redirect-Url if a saved request with a redirect url is available
        if (savedRequest != null && savedRequest.getRedirectUrl() != null) {
            response.addHeader("Redirect-Url", savedRequest.getRedirectUrl());
        }
    }

    private void setWebUploadMaxFileSize(final HttpServletRequest request) {
        request.getSession(false).setAttribute(WEB_UPLOAD_MAX_FILE_SIZE_SESSION_ATTRIBUTE, getWebUploadMaxFileSize(configManager));
    }

    public static long getWebUploadMaxFileSize(final IConfigManager configManager) {
        // The config value is taken as megabytes: a value of 10 becomes the string 10MB before
        // FileUtil parses it.
        return FileUtil.parseToBytes(configManager.findValueString("dravanix.web.upload.filesize.max") + "MB");
    }

    /**
     * Thin hook around the inherited saved-request redirect, which may in turn call
     * determineTargetUrl.
     */
    protected void superOnAuthenticationSuccess(final HttpServletRequest request, final HttpServletResponse response, final Authentication authentication) throws ServletException, IOException {
        super.onAuthenticationSuccess(request, response, authentication);
    }

    @Override
    protected String determineTargetUrl(final HttpServletRequest request, final HttpServletResponse response) {
        // The parent resolves the target from the redirect parameter, the Referer header if
        // enabled, or the default target URL.
        final String targetUrl = super.determineTargetUrl(request, response);
        if (isLocalUrl(request, targetUrl)) {
            return targetUrl;
        }
        log.warn("Redirect target outside of this server ignored, using default target url.");
        return getDefaultTargetUrl();
    }

    /**
     * Relative URLs without authority and not starting with "//" are local ("/home" yes, "//other.host/x" no). Absolute URLs
     * must be http or https with a host equal to the request's server name, ignoring case; the
     * port is not compared. Unparseable or null URLs are not local.
     */
    private static boolean isLocalUrl(final HttpServletRequest request, final String url) {
        if (url == null) {
            return false;
        }
        try {
            final URI uri = new URI(url);
            if (uri.getScheme() == null) {
                // The startsWith check rejects any input beginning with //, whatever the parser
                // reports as authority.
                return uri.getRawAuthority() == null && !url.startsWith("//");
            }
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * This should be the same cache the login entry point saved to, or setRedirectHeader finds no
     * saved request.
     */
    public void setRequestCache(RequestCache requestCache) {
        this.requestCache = requestCache;
    }
}
