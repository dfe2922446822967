package com.dravanix.webui.controller.process.dataroom;

import com.dravanix.dto.UserDTO;
import com.dravanix.model.IUser;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SignUpSource;
import com.dravanix.webui.controller.process.BaseProcessSignUpController;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

/**
 * Sign-up step of the dataroom invitation process. Recipients who are already registered skip
 * sign-up: their process is finished and they go straight to its last step.
 */
@Controller
@RequestMapping(value = "webui/process/dataroom/dataroomInvitationSignUpProcess.html")
public class DataroomInvitationSignUpProcessController extends BaseProcessSignUpController {

	/**
	 * Identifier of the dataroom invitation sign-up process type.
	 */
	public static final String DATAROOM_INVITATION_SIGN_UP_PROCESS_TYPE_IDENTIFIER = "DATAROOM_INVITATION_SIGN_UP";

	@Override
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response,
			ModelAndView modelAndView, @RequestParam(value = "recipientUuid", required = false) String recipientUuidString) {

		// The parameter is optional in the mapping. A missing value skips the registered check
		// and a malformed one throws IllegalArgumentException.
		UUID recipientUuid = recipientUuidString == null ? null : UUID.fromString(recipientUuidString);

		// Check if recipient is already registered. If so, complete signup step and redirect to next step
		Optional<SecutransferUser> optionalSecutransferUser = recipientUuid == null ? Optional.empty()
				: secutransferUsers.findBy(SecutransferUserId.from(recipientUuid));
		if (optionalSecutransferUser.isPresent()) {
			SecutransferUser secutransferUser = optionalSecutransferUser.get();
			if (secutransferUser.getState().isRegistered()) {
				// The last step is read while the ticket is still in the session, before the
				// process is finished and the session is invalidated.
				String ticketUuid = (String) request.getSession().getAttribute("process.ticket.uuid");
				// The round trip through UUID requires the ticket id to be a well-formed UUID;
				// otherwise it throws.
				String lastStep = processService.getLastStep(UUID.fromString(ticketUuid).toString());
				finishCurrentProcess(request.getSession(false));
				// Invalidation comes after finishCurrentProcess, which still gets the current
				// session.
				request.getSession().invalidate();
				doRedirectToNextPage(request, response, lastStep);

				return modelAndView;
			}
		}

		// Unknown recipients and recipients who are not yet registered go through the regular
		// sign-up.
		return super.handleRequest(request, response, modelAndView, recipientUuidString);
	}

	@Override
	@PostMapping(params = "SUBMIT_SIGNUP")
	public ModelAndView onSubmit(@Validated @ModelAttribute("user") UserDTO user, BindingResult bindingResult,
			HttpServletRequest request, HttpServletResponse response, HttpSession session, SessionStatus status,
			ModelAndView modelAndView) {
		// The base submit runs first. If the form has validation errors, its result is returned
		// without a signal. Otherwise the signal below is only sent if it leaves the new user
		// logged in; if not, the lookup throws and no signal is sent.
		var result = callOnSubmitOnSuper(user, bindingResult, request, response, session, status, modelAndView);
		if (bindingResult.hasErrors()) {
			return result;
		}

		IUser signedUpUser = Optional.ofNullable(accountService.findLoggedInUser()).orElseThrow(
				() -> new IllegalArgumentException("Could not find currently signing up user!"));

		signalUserSignup(signedUpUser, user, SignUpSource.DATAROOM_INVITE_SIGNUP);

		return result;
	}

	/**
	 * Protected hook around super.onSubmit, so a subclass can replace the base submit.
	 */
	protected ModelAndView callOnSubmitOnSuper(UserDTO user, BindingResult bindingResult, HttpServletRequest request,
			HttpServletResponse response, HttpSession session, SessionStatus status, ModelAndView modelAndView) {
		return super.onSubmit(user, bindingResult, request, response, session, status, modelAndView);
	}
}
