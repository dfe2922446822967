/*
 * Captures at login time the captcha value held in the HTTP session, together with the captcha
 * answer, two-factor auth app code and disclaimer acceptance sent as request parameters. These sit
 * on top of the remote address and session id that WebAuthenticationDetails records.
 * CustomWebAuthenticationDetailsSource creates one per authentication request, and later checks
 * read the values through the Lombok getters. equals and hashCode extend the base class versions
 * with these four fields.
 */
package com.dravanix.server.authentication.details;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serial;

import lombok.Getter;
import lombok.ToString;

import org.springframework.security.web.authentication.WebAuthenticationDetails;

/**
 * WebAuthenticationDetails carrying additional login parameters.
 * CustomWebAuthenticationDetails.generatedCaptcha holds the captcha value stored in the session, so it can be
 * compared with the user's input CustomWebAuthenticationDetails.userGivenCaptcha.
 * CustomWebAuthenticationDetails.userGivenAuthAppCode specifies a given 2-factor-authentication auth code.
 */
@ToString
@Getter
public class CustomWebAuthenticationDetails extends WebAuthenticationDetails {
	/**
	 * These are the request parameter names the login form must use; a missing parameter leaves
	 * its field null.
	 */
	public final static String FORM_CAPTCHA_KEY = "j_captcha";
	public final static String FORM_AUTH_APP_CODE_KEY = "j_auth_app_code";
	public final static String FORM_LOGIN_DISCLAIMER_ACCEPTED_KEY = "j_login_disclaimer_accepted";
    @Serial private static final long serialVersionUID = 5669247693700492141L;
	//
	private String generatedCaptcha;
	private final String userGivenCaptcha;
	private final String userGivenAuthAppCode;
	private final String userGivenLoginDisclaimerAccepted;

	/**
	 * Records the remote address, session Id and captcha response.
	 */
	public CustomWebAuthenticationDetails(final HttpServletRequest request) {
		super(request);
		// getSession(true) creates a session when none exists, so the captcha attribute is read
		// from the current session or a fresh one, and a fresh one yields null.
		final HttpSession session = request.getSession(true);
		if (session != null) {
			generatedCaptcha = (String) session.getAttribute("KAPTCHA_SESSION_KEY");
		}
		userGivenCaptcha = request.getParameter(FORM_CAPTCHA_KEY);
		userGivenAuthAppCode = request.getParameter(FORM_AUTH_APP_CODE_KEY);
		userGivenLoginDisclaimerAccepted = request.getParameter(FORM_LOGIN_DISCLAIMER_ACCEPTED_KEY);
	}

	@Override
	public boolean equals(final Object obj) {
		// Each pair of fields must be both null or equal. Objects of other types skip these checks
		// and are judged by the base class alone.
		if (obj instanceof CustomWebAuthenticationDetails that) {
            if (this.generatedCaptcha == null && that.getGeneratedCaptcha() != null) {
                return false;
            }
            if (this.generatedCaptcha != null && !this.generatedCaptcha.equals(that.getGeneratedCaptcha())) {
                return false;
            }
            if (this.userGivenCaptcha == null && that.getUserGivenCaptcha() != null) {
                return false;
            }
            if (this.userGivenCaptcha != null && !this.userGivenCaptcha.equals(that.getUserGivenCaptcha())) {
                return false;
            }
            if (this.userGivenAuthAppCode == null && that.getUserGivenAuthAppCode() != null) {
                return false;
            }
            if (this.userGivenAuthAppCode != null && !this.userGivenAuthAppCode.equals(that.getUserGivenAuthAppCode())) {
                return false;
            }
			if (this.userGivenLoginDisclaimerAccepted == null && that.getUserGivenLoginDisclaimerAccepted() != null) {
				return false;
			}
			if (this.userGivenLoginDisclaimerAccepted != null && !this.userGivenLoginDisclaimerAccepted.equals(that.getUserGivenLoginDisclaimerAccepted())) {
				return false;
			}
		}
		// Reached once every custom field has matched, so the remote address and session id
		// compared by WebAuthenticationDetails decide the result.
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		int code = 7654;
		if (this.generatedCaptcha != null) {
			// Each non-null field multiplies the code by its hash modulo 7, which lies in -6..6
			// because Java keeps the sign of the dividend. For example, a hash of 15 gives 1 and
			// leaves the code unchanged.
			code = code * (this.generatedCaptcha.hashCode() % 7);
		}
		if (this.userGivenCaptcha != null) {
			code = code * (this.userGivenCaptcha.hashCode() % 7);
		}
		if (this.userGivenAuthAppCode != null) {
			code = code * (this.userGivenAuthAppCode.hashCode() % 7);
		}
		if (this.userGivenLoginDisclaimerAccepted != null) {
			code = code * (this.userGivenLoginDisclaimerAccepted.hashCode() % 7);
		}
		return code * super.hashCode();
	}
}
