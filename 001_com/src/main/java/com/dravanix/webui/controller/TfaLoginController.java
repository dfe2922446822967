/*
 * Second login step with a code sent by SMS. The GET handler shows the code form. A post carrying
 * SEND_TFACODE generates a code, sends it within a sending limit and stores the result of
 * hashTfaCode in the session as "tfaCode". A post carrying SUBMIT_TFA_FORM checks the typed code
 * against that session value. On success, or when SMS codes are not active for the user,
 * exitTfaView marks the session as checked and redirects to the stored target or the inbox. The
 * two post handlers work together only through these session attributes.
 */
package com.dravanix.webui.controller;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.resolver.ReleaseFlags;
import com.dravanix.model.IUser;
import com.dravanix.server.twofactorauthentication.TwoFactorAuthenticator;
import com.dravanix.server.util.TfaUtil;
import com.dravanix.service.IAccountService;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Log4j2
@Controller
@RequestMapping("/webui/tfaLogin.html")
public class TfaLoginController {

	/**
	 * The same path as the class mapping, kept as a public constant so other code can refer to it.
	 */
	public static final String REQUEST_MAPPING = "/webui/tfaLogin.html";

	@Autowired
	private TwoFactorAuthenticator twoFactorAuthenticator;

	@Autowired
	private IConfigManager configManager;

	@Autowired
	private IAccountService accountService;

	@Autowired
	@Qualifier("releaseFlags")
	private ReleaseFlags releaseFlags;

	@GetMapping
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response,
            ModelAndView modelAndView) {
		TfaUtil.addTfaLoginToModel(modelAndView, this.configManager, this.accountService.findLoggedInUser());

		return modelAndView;
	}

	/**
	 * Spring picks this handler only when the request carries a SUBMIT_TFA_FORM parameter. The
	 * SEND_TFACODE handler below is chosen the same way.
	 */
	@PostMapping(params = "SUBMIT_TFA_FORM")
	public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, HttpSession session,
			ModelAndView modelAndView) {
		IUser loggedInUser = accountService.findLoggedInUser();
		if (TfaUtil.isTfaSmsActivatedForLoggedinUser(this.configManager)) {
			// The attempt check runs before the typed code is compared.
			twoFactorAuthenticator.checkTfaAttempts(loggedInUser);

			// retrieve tfaCode from session
			TwoFactorAuthenticator.TfaCode tfaCodeInSession = (TwoFactorAuthenticator.TfaCode) session.getAttribute("tfaCode");
			if (twoFactorAuthenticator.isValidSecondFactor(tfaCodeInSession, request.getParameter("tfaCodeInput"))) {
				// The code is removed once it is accepted, so the same session cannot use it a
				// second time.
				session.removeAttribute("tfaCode");
				return exitTfaView(request, response, session);
			} else {
				// A wrong code is recorded for the user and sets "tfaFailed". The form model is
				// then rebuilt so the same view is shown again.
				twoFactorAuthenticator.updateAuthFailList(loggedInUser);
				modelAndView.addObject("tfaFailed", true);
				TfaUtil.addTfaLoginToModel(modelAndView, this.configManager, loggedInUser);
			}
		} else {
			log.debug("Logged in user '{}' has two factor authentication on login not activated.",
					loggedInUser.getUsername());
			return exitTfaView(request, response, session);
		}

		return modelAndView;
	}

	private ModelAndView exitTfaView(HttpServletRequest request, HttpServletResponse response, HttpSession session) {
		// The checked flag is set before the redirect, so it is already in the session when the
		// next request arrives.
		session.setAttribute("sessionParamTfaLoginChecked", true);

		String targetUrl = (String) request.getSession(false)
				.getAttribute("sessionParamTfaLoginRedirectTarget");
		// The stored target is used only when it is not empty and does not start with "/api". For
		// example, "/secumails/inbox" is followed, while "/api/v1/x" (and also "/apix") falls back
		// to the inbox.
		if (StringUtils.isNotEmpty(targetUrl) && !isRedirectToApiUri(targetUrl)) {
			RedirectUtil.redirectToPage(request, response, targetUrl);
			return null;
		}

		return redirectToInbox(request, response);
	}

	private ModelAndView redirectToInbox(HttpServletRequest request, HttpServletResponse response) {
		return redirectToRefurbishedInbox(request, response);
	}

	private static ModelAndView redirectToRefurbishedInbox(HttpServletRequest request, HttpServletResponse response) {
		RedirectUtil.redirectToPage(request, response, "/secumails/inbox");
		return null;
	}

	private static boolean isRedirectToApiUri(String targetUrl) {
		return StringUtils.startsWith(targetUrl, "/api");
	}

	@PostMapping(params = "SEND_TFACODE")
	public ModelAndView handleTfaSending(HttpSession session, ModelAndView modelAndView) {
		IUser loggedInUser = accountService.findLoggedInUser();
		// If no user is logged in, nothing is sent and the model is returned as it came.
		if (loggedInUser != null) {
			TfaUtil.addTfaLoginToModel(modelAndView, this.configManager, loggedInUser);

			// The limit is checked before any code is generated. Once it is reached, the page gets
			// "stopSMS" and nothing is sent.
			if (twoFactorAuthenticator.isMaxNumberOfSMSReached(loggedInUser)) {
				log.error(
						"The maximum amount of allowed sendings '{}' is already reached. "
								+ "No further SMS can be sent in this authentication attempt.",
						twoFactorAuthenticator.getMaxAllowedSendings());
				modelAndView.addObject("stopSMS", true);
				return modelAndView;
			}

			TwoFactorAuthenticator.TfaCode tfaCode = twoFactorAuthenticator.generateTfaCode();

			// The sent counter and "sentCodesCount" change only when the sending reports success.
			// The hashed code is stored below in either case.
			if (twoFactorAuthenticator.executeTfaSending(loggedInUser, tfaCode)) {
				twoFactorAuthenticator.updateSentSMSList(loggedInUser);
				modelAndView.addObject("sentCodesCount",
						twoFactorAuthenticator.getSentSMSList().get(loggedInUser.getUsername()));
			}

			// The new hash replaces any earlier "tfaCode" value, so a later submit is checked
			// against the most recently generated code.
			session.setAttribute("tfaCode",
					twoFactorAuthenticator.hashTfaCode(tfaCode));
		}
		return modelAndView;
	}

}
