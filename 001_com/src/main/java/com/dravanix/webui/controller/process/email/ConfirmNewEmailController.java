/*
 * Applies an email change from a confirmation link. The new address is taken from the process
 * ticket stored in the session and written to the currently logged-in user. Both outcomes end in a
 * redirect to a message page that links to /login. The handler returns nothing and leaves the
 * response to those redirects.
 */
package com.dravanix.webui.controller.process.email;

import com.dravanix.model.IUser;
import com.dravanix.service.IAccountService;
import com.dravanix.service.user.IUserService;
import com.dravanix.util.SecurityUtil;
import com.dravanix.webui.controller.MessageController;
import com.dravanix.webui.controller.process.BaseProcessController;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller used to confirm an email change.
 * 
 */
@Controller
@RequestMapping(value = "webui/confirmNewEmail.html")
public class ConfirmNewEmailController extends BaseProcessController {

	private static final String TICKET_ATTRIBUTE_KEY_EMAIL = "email";

	private IUserService userService;
	private IAccountService accountService;

	@GetMapping
	public void handleRequest(HttpServletRequest request, HttpServletResponse response,
			ModelAndView modelAndView) {

		IUser user = accountService.findLoggedInUser();
		boolean anonymousUser = SecurityUtil.isAnonymousUser(user);
		String newEmail = getProcessTicketAttributeValueFromSession(request, TICKET_ATTRIBUTE_KEY_EMAIL);

		// A missing user, the anonymous user, or no email in the ticket each end the request with
		// the invalid-confirmation message, and nothing is saved.
		if (user == null || anonymousUser || newEmail == null) {
			RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.CONFIRM_NEW_EMAIL_INVALID,
					"/login");
			return;
		}
		// The address is set on the user object first and is only persisted by the following save
		// call.
		user.setEmail(newEmail);
		userService.saveUser(user);
		RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.CONFIRM_NEW_EMAIL, "/login");
	}

	@Autowired
	public void setAccountService(@Qualifier("accountService") IAccountService accountService) {
		this.accountService = accountService;
	}

	@Autowired
	public void setUserService(@Qualifier("userService") IUserService userService) {
		this.userService = userService;
	}
}
