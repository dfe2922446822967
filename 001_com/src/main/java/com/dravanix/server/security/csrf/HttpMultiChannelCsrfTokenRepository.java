/*
 * Issues, stores and hands out anti-CSRF tokens per HTTP session. generateToken creates a random
 * UUID token. saveToken either stores that token in the session and sends its value to the client
 * as a response header and a Set-Cookie header, or removes the stored token when given null.
 * loadToken, getCsrfTokenValue and createCsrfTokenHeader all read the same session attribute, so
 * they see a token only after saveToken has run for that session. The name a token is stored and
 * expected under differs from the header and cookie name used to send it out.
 */
package com.dravanix.server.security.csrf;

import com.dravanix.server.util.SessionUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.UUID;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.DefaultCsrfToken;
import org.springframework.stereotype.Component;

/**
 * Anti-CSRF attack code
 */
@Log4j2
@Component
public class HttpMultiChannelCsrfTokenRepository implements CsrfTokenRepository {

	/**
	 * Used as the header name and the parameter name of every generated token, and as the session
	 * attribute key the token is stored under.
	 */
	public static final String REVIEWING_CSRF_TOKEN_NAME = "anticsrfparam";
	/**
	 * Name of the response header and of the cookie that carry the token value to the client.
	 */
	public static final String PROVIDING_CSRF_TOKEN_NAME = "anticsrfattr";
	/**
	 * Response header for exposing specific response headers via CORS
	 */
	public static final String ACCESS_CONTROL_EXPOSE_HEADER = "Access-Control-Expose-Headers";
	public static final String ORIGIN_HEADER = "Origin";

	/**
	 * The host part of this URL becomes the cookie's Domain attribute; if the value cannot be
	 * parsed as a URI, addCsrfTokenCookie throws and saveToken logs the error instead of setting
	 * the cookie.
	 */
	@Setter
	@Value("${dravanix.base.url}")
	private String baseUrl;

	/**
	 * Origins for which the token header is exposed through CORS; it is empty when the property is
	 * not set.
	 */
	@Setter
	@Value("${dravanix.owa.allow.path:}")
	private String[] dravanixOwaAllowPath;

	@Setter
	@Value("${dravanix.owa.origin.enabled:false}")
	private boolean dravanixOwaOriginEnabled;

	@Override
	public CsrfToken generateToken(HttpServletRequest request) {

		// Generate a token without having a persistent field stored for it
		String token = UUID.randomUUID().toString();
		// Header name and parameter name are the same, so the token is looked up under one name
		// whether it arrives as a header or as a parameter.
		return new DefaultCsrfToken(REVIEWING_CSRF_TOKEN_NAME, REVIEWING_CSRF_TOKEN_NAME, token);
	}

	/**
	 * Save the <code>CsrfToken</code> in the {@link HttpSession} and provide it via the HTTP Response object if not existing yet in the session.
	 */
	@Override
	public void saveToken(CsrfToken token, HttpServletRequest request, HttpServletResponse response) {
		// A null token means the stored token should be cleared; getSession(false) avoids creating
		// a session only to remove an attribute from it.
		if (token == null) {
			HttpSession session = request.getSession(false);

			if (session != null) {
				session.removeAttribute(REVIEWING_CSRF_TOKEN_NAME);
			}
		} else {
			// getSession() creates a session if none exists, so a non-null token always has
			// somewhere to be stored.
			HttpSession session = request.getSession();

			// When a token is already stored, the new token is neither stored nor sent; the client
			// keeps the existing one and only a warning is logged.
			if (session.getAttribute(REVIEWING_CSRF_TOKEN_NAME) != null) {
				// abbreviateMiddle with length 11 keeps 8 characters around the "...": a
				// 36-character UUID is logged as its first 4 characters, "...", and its last 4.
				log.warn("Race condition on setting CSRF Token detected! New Token '{}', Token found on Session '{}', Session '{}', Request URI '{}'.",
						StringUtils.abbreviateMiddle(token.getToken(), "...", 11),
						StringUtils.abbreviateMiddle(((CsrfToken) session.getAttribute(REVIEWING_CSRF_TOKEN_NAME)).getToken(), "...", 11),
						SessionUtil.abbreviateSessionId(session.getId()),
						request.getRequestURI());
			} else {
				log.debug("Setting new CSRF Token '{}' on Session '{}' resulting from Request with URI '{}'.",
						StringUtils.abbreviateMiddle(token.getToken(), "...", 11),
						SessionUtil.abbreviateSessionId(session.getId()),
						request.getRequestURI());

				session.setAttribute(REVIEWING_CSRF_TOKEN_NAME, token);
				response.setHeader(PROVIDING_CSRF_TOKEN_NAME, token.getToken());

				// The expose header is added only when the flag is on, an Origin header is
				// present, and some configured entry starts with that Origin. For example, an
				// Origin that is a prefix of a listed entry matches it.
				if (dravanixOwaOriginEnabled && dravanixOwaAllowPath != null
						&& request.getHeader(ORIGIN_HEADER) != null
						&& Arrays.stream(dravanixOwaAllowPath).anyMatch(s -> s.startsWith(request.getHeader(ORIGIN_HEADER)))) {
					response.setHeader(ACCESS_CONTROL_EXPOSE_HEADER, PROVIDING_CSRF_TOKEN_NAME);
				}

				// A cookie failure is logged and not rethrown, so the token stays in the session
				// and in the response header.
				try {
					addCsrfTokenCookie(response, token);
				} catch (URISyntaxException e) {
					log.error("CSRF Token [{}] could not be provided by cookie.", token, e);
				}
			}
		}
	}

	/**
	 * Builds the cookie header by hand with Path=/, Secure and SameSite=Strict; addHeader leaves
	 * any other Set-Cookie headers on the response in place.
	 */
	private void addCsrfTokenCookie(HttpServletResponse response, CsrfToken csrfToken) throws URISyntaxException {
		response.addHeader(
				"Set-Cookie",
				PROVIDING_CSRF_TOKEN_NAME + "=" + csrfToken.getToken()
						+ "; Domain=" + new URI(baseUrl).getHost()
						+ "; Path=/"
						+ "; Secure"
						+ "; SameSite=Strict"
		);
	}

	@Override
	public CsrfToken loadToken(HttpServletRequest request) {
		// getSession(false) means loading never creates a session; when there is no session the
		// result is null.
		return loadToken(request.getSession(false));
	}

	private CsrfToken loadToken(HttpSession session) {
		if (session == null) {
			return null;
		}
		return (CsrfToken) session.getAttribute(REVIEWING_CSRF_TOKEN_NAME);
	}

	/**
	 * Returns the raw token string, or null when there is no session or no token is stored.
	 */
	public String getCsrfTokenValue(HttpSession session) {
		CsrfToken csrf = loadToken(session);
		return csrf != null ? csrf.getToken() : null;
	}

	public HttpHeaders createCsrfTokenHeader(HttpSession session) {
		String csrfTokenValue = getCsrfTokenValue(session);

		HttpHeaders headers = new HttpHeaders();
		// When no token is stored, the null value is passed on to the header unchanged.
		headers.set(PROVIDING_CSRF_TOKEN_NAME, csrfTokenValue);

		return headers;
	}

}
