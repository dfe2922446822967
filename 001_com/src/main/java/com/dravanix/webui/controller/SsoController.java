/*
 * Handles the landing request after single sign-on and can send the browser on to a page named by
 * the "redirect" parameter. A missing parameter or "0" leaves the response alone, "1" becomes the
 * inbox path, and any other value is used only if isLocalPath accepts it. The handler always
 * returns null, so it never renders a view.
 */
package com.dravanix.webui.controller;

import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Log4j2
@Controller
@RequestMapping("/sso/sso.html")
public class SsoController {

	static final String SSO_POST_AUTH_REDIRECT_REQUEST_PARAMETER = "redirect";
	static final String REDIRECT_TO_INBOX = "1";
	static final String DO_NOT_REDIRECT = "0";

	@GetMapping
	public ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) {
		String redirectTarget = request.getParameter(SSO_POST_AUTH_REDIRECT_REQUEST_PARAMETER);
		if (redirectTarget != null && !DO_NOT_REDIRECT.equals(redirectTarget)) {
			if (REDIRECT_TO_INBOX.equals(redirectTarget)) {
				redirectTarget = "/secumails/inbox";
			}

			if (!isLocalPath(redirectTarget)) {
				log.warn("SSO redirect target '{}' is not a local path, ignoring it", redirectTarget);
				return null;
			}

			log.debug("SSO redirecting to '{}' from '{}'", redirectTarget, this.getClass().getSimpleName());

			redirectToPage(request, response, redirectTarget);
		}
		return null;
	}

	/**
	 * A protected hook so that a subclass can replace how the redirect is written.
	 */
	protected void redirectToPage(HttpServletRequest request, HttpServletResponse response, String redirectTarget) {
		RedirectUtil.redirectToPage(request, response, redirectTarget);
	}

	private static boolean isLocalPath(String target) {
		return target.startsWith("/") && !target.startsWith("//") && !target.startsWith("/\\")
				&& target.chars().noneMatch(c -> c < 0x20 || c == 0x7f);
	}

}
