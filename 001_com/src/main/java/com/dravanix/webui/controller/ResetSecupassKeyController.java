/*
 * Lets an admin reset a user's end-to-end key material, identified by the "uuid" request
 * parameter, and then redirects back to the user list. When the optional SecuPass reset service is
 * present it does the reset. Otherwise the security service resets the user's key pair.
 */
package com.dravanix.webui.controller;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.secupass.application.ResetSecuPassXService;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.service.ISecurityService;
import com.dravanix.util.Assert;
import com.dravanix.webui.util.RedirectUtil;

import io.vavr.control.Either;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Optional;

import lombok.Setter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/admin/resetSecupassKey.html")
public class ResetSecupassKeyController extends BaseWebuiController {

	@Autowired
	private ISecurityService securityService;
	/**
	 * The bean may be absent from the context, and the handler branches on whether this Optional
	 * is empty. The setter lets tests choose either path.
	 */
	@Setter
	@Autowired(required = false)
	private Optional<ResetSecuPassXService> resetSecuPassXService;

	@Override
	@RequestMapping
	protected ModelAndView handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		final String uuid = request.getParameter("uuid");

		Assert.notNullOrEmpty(uuid, "User uuid must not be null or empty!");

		if (RequestUtil.isPOSTRequest(request)) {
			// With no SecuPass service, the reset goes through the security service, and that
			// branch has no result to check.
			if (resetSecuPassXService.isEmpty()) {
				securityService.resetKeyPairOfUser(uuid);
			} else {
				final Either<SecuPassError, ?> resetResult = resetSecuPassXService.get().resetSecuPasses(uuid);
				// A failed Either is turned into an exception carrying the SecuPassError reason,
				// so the user-list redirect below is never reached.
				if (Result.hasFailed(resetResult)) {
					throw new IllegalStateException("SecuPasses could not be successfully reset! Cause: " + resetResult.getLeft().getReason());
				}
			}
		} else {
			// Any method other than POST is refused before anything changes.
			throw new IllegalStateException("SecuPasses can only be reset with post request to avoid CSRF");
		}

		RedirectUtil.redirectToPage(request, response, "/webui/admin/listUsers.html");
		// The redirect has already been written to the response, so no view is returned.
		return null;
	}

	public void setSecurityService(final ISecurityService securityService) {
		this.securityService = securityService;
	}
}
