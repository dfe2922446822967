package com.dravanix.webui.controller;

import com.dravanix.service.user.IUserService;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller for activating a registered user.
 *
 */
@Controller
@Log4j2
@RequestMapping(value = "webui/activateUser.html")
public class ActivateUserController {

	private IUserService userService;

	/**
	 * Activates the given user with the given activation key and redirects to the message page.
	 *
	 * @param userUuid The uuid of the user to activate
	 * @param activationKey The activation key
	 * @param request The incoming {@link HttpServletRequest servlet request}
	 * @param response The incoming {@link HttpServletResponse servlet response}
	 */
	@GetMapping
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public void handle(@RequestParam String userUuid, @RequestParam("key") String activationKey, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			if (userService.activateUser(userUuid, activationKey))
				RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.USER_ACTIVATION_SUCCESSFUL, "/secumails/inbox");
			else
				RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.USER_ACTIVATION_INVALID_KEY, "/login");

		} catch (Exception e) {
			log.error("Can not redirect to activate user!", e);
			if (!response.isCommitted()) {
				try {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				} catch (IOException ioe) {
					log.error("Can not send error response for user activation!", ioe);
				}
			}
		}
	}

	/**
	 * Spring setter method for {@link IUserService userService} property.
	 *
	 * @param userService The {@link IUserService userService} being used
	 */
	@Autowired
	public void setUserService(@Qualifier("userService") IUserService userService) {
		this.userService = userService;
	}

}
