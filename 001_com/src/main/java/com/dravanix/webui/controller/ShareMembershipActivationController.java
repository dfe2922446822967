/*
 * Handles a share-membership activation link by sending automatically generated share members into
 * a sign-up process. If the "membership" parameter is set and the share service reports the member
 * as automatically generated, a share sign-up process ticket is created. The request is then
 * redirected to the start-process page with that ticket. In every case the handler returns a null
 * ModelAndView.
 */
package com.dravanix.webui.controller;

import com.dravanix.service.IProcessService;
import com.dravanix.service.IShareService;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/shareMembershipActivation.html")
public class ShareMembershipActivationController extends BaseWebuiController {
	private IShareService shareService;
	private IProcessService processService;

	@Override
	@RequestMapping
	protected ModelAndView handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// This stays null on every path. When there is no redirect, nothing else is written to the
		// response here.
		final ModelAndView modelAndView = null;
		final String shareMembershipUuid = request.getParameter("membership");

		// A missing or empty membership parameter skips both service calls.
		if (StringUtils.isNotEmpty(shareMembershipUuid)) {
			if (shareService.isShareMemberAutomaticallyGenerated(shareMembershipUuid)) {
				final String processTicket = processService.createShareSignUpProcessTicket(shareMembershipUuid);
				// The ticket is appended to the query string as it is, without encoding.
				RedirectUtil.redirectToPage(request, response, "/webui/startProcess.html?process=" + processTicket);
			}
		}

		return modelAndView;
	}

	/**
	 * The qualifiers pick the beans named "processService" and "shareService" when the context
	 * holds more than one implementation.
	 */
	@Autowired
	public void setProcessService(@Qualifier("processService") final IProcessService processService) {
		this.processService = processService;
	}

	@Autowired
	public void setShareService(@Qualifier("shareService") final IShareService shareService) {
		this.shareService = shareService;
	}

}
