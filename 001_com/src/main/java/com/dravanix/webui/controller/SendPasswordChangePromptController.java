/*
 * Sends a user a prompt to change their password, then redirects to a message page that points
 * back to the admin user list. The user is looked up by the required "uuid" query parameter, and
 * the resulting UserInfoDTO is handed to the notification service.
 */
package com.dravanix.webui.controller;

import com.dravanix.dto.UserInfoDTO;
import com.dravanix.notification.domain.notification.application.NotifyAboutPromptChangePasswordService;
import com.dravanix.service.ISecurityService;
import com.dravanix.util.Assert;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/sendPasswordChangePrompt.html")
public class SendPasswordChangePromptController {

	@Autowired
	private ISecurityService securityService;

	private NotifyAboutPromptChangePasswordService notifyAboutPromptChangePasswordService;

	@GetMapping
	public ModelAndView handleRequestInternal(@RequestParam("uuid") String uuid, HttpServletRequest request, HttpServletResponse response) {
		// Runs before any lookup or notification, so a blank uuid stops the request before
		// anything is sent.
		Assert.notNullOrEmpty(uuid, "User uuid must not be null or empty!");
		UserInfoDTO user = securityService.findUserInfoByUuid(uuid);
		notifyAboutPromptChangePasswordService.notifyAboutPromptChangePassword(user);

		// The message page is given the confirmation message and the user-list path to continue
		// to. The method then returns null because the response already holds the redirect.
		RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.CHANGE_PASSWORD_PROMPT_SEND, "/webui/admin/listUsers.html");
		return null;
	}

	@Autowired
	public void setNotifyAboutPromptChangePasswordService(final NotifyAboutPromptChangePasswordService notifyAboutPromptChangePasswordService) {
		this.notifyAboutPromptChangePasswordService = notifyAboutPromptChangePasswordService;
	}

}
