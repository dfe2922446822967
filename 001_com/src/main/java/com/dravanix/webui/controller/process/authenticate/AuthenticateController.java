/*
 * Authenticates an anonymous session from a one-time key passed as the auth request parameter. The
 * GET handler hands the key and the current session to the security manager. If that fails, the
 * response is redirected to the expired-link message page. If it succeeds, control passes to the
 * base class's next-step redirect. Both redirects go through protected wrappers, so a subclass can
 * replace either target without changing the handler.
 */
package com.dravanix.webui.controller.process.authenticate;

import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.webui.controller.MessageController;
import com.dravanix.webui.controller.process.BaseProcessController;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Reads the authentication key from the request parameter and authenticates the session with it.
 */
@Controller
@RequestMapping(value = "webui/authenticate.html")
@Log4j2
public class AuthenticateController extends BaseProcessController {

	/**
	 * Request parameter name. The mapping makes it required, so a request without it fails before
	 * the handler runs.
	 */
	public static final String PARAM_AUTH_KEY = "auth";

	private ISecurityManager securityManager;

	/**
	 * Only sessions that still hold the anonymous role reach this handler; a logged-in session
	 * lacks that role and is refused by method security.
	 */
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	@GetMapping
	public ModelAndView handleAuthenticationRequest(HttpServletRequest request, HttpServletResponse response,
			HttpSession session, @RequestParam(PARAM_AUTH_KEY) String authKey) {

		if (!securityManager.authenticateByAuthenticationKey(authKey, session)) {
			redirectToMsgPage(request, response, MessageController.Message.PROCESS_LINK_EXPIRED,
					"/j_spring_security_logout");
			// Returning null tells Spring the response is already handled, so no view is rendered
			// after the redirect.
			return null;
		}
		log.debug("Authenticate session by authentication key");

		return superRedirectToNextStep(request, response);
	}

	@Autowired
	public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	protected ModelAndView superRedirectToNextStep(HttpServletRequest request, HttpServletResponse response) {
		return redirectToNextStep(request, response);
	}

	protected void redirectToMsgPage(HttpServletRequest request, HttpServletResponse response,
			MessageController.Message message, String confirmationLink) {
		RedirectUtil.redirectToMessagePage(request, response, message, confirmationLink);
	}

}
