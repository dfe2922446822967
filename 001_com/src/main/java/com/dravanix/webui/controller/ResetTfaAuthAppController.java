/*
 * Lets an admin reset a user's authenticator-app two-factor setup, identified by the "uuid"
 * request parameter, and only through a POST request. A failed reset becomes an
 * IllegalStateException that carries the failure value. A successful reset redirects to the admin
 * user list.
 */
package com.dravanix.webui.controller;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.tfa.domain.app.application.ResetUserFromAuthAppTfa;
import com.dravanix.util.Assert;
import com.dravanix.webui.util.RedirectUtil;

import io.vavr.control.Either;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/admin/resetTfaAuthApp.html")
public class ResetTfaAuthAppController extends BaseWebuiController {

	@Autowired
	private ResetUserFromAuthAppTfa resetUserFromAuthAppTfa;

	@Override
	@RequestMapping
	protected ModelAndView handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		final String uuid = request.getParameter("uuid");

		Assert.notNullOrEmpty(uuid, "User uuid must not be null or empty!");

		if (RequestUtil.isPOSTRequest(request)) {
			// Only the failure side of the Either matters here; the success value is never read.
			final Either<?, String> resetTfa = resetUserFromAuthAppTfa.resetUser(uuid);
			if (Result.hasFailed(resetTfa)) {
				throw new IllegalStateException("TFA auth app could not be successfully reset! Cause: " + Result.getFailure(resetTfa));
			}
		} else {
			// Any method other than POST is refused before the reset service is called.
			throw new IllegalStateException("TFA auth app can only be reset with post request to avoid CSRF");
		}

		RedirectUtil.redirectToPage(request, response, "/webui/admin/listUsers.html");
		// The redirect is already written to the response, so returning null means no view is
		// rendered.
		return null;
	}

	public void setResetUserFromAuthAppTfa(final ResetUserFromAuthAppTfa resetUserFromAuthAppTfa) {
		this.resetUserFromAuthAppTfa = resetUserFromAuthAppTfa;
	}
}
