/*
 * Handles the sign-up form submit of the share process and records the sign-up with the
 * share-process source. The base submit must run first: its binding errors decide whether to stop,
 * and the logged-in user it leaves behind is the one passed to the sign-up signal.
 */
package com.dravanix.webui.controller.process.share;

import com.dravanix.dto.UserDTO;
import com.dravanix.model.IUser;
import com.dravanix.user.domain.user.model.SignUpSource;
import com.dravanix.webui.controller.process.BaseProcessSignUpController;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.Optional;

import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller implementation used to Sign up a user in a process.
 * 
 */
@Controller
@RequestMapping(value = "webui/process/share/shareProcessSignUp.html")
public class ShareProcessSignUpController extends BaseProcessSignUpController {

	@Override
	@PostMapping(params = "SUBMIT_SIGNUP")
	public ModelAndView onSubmit(@Validated @ModelAttribute("user") UserDTO user, BindingResult bindingResult,
			HttpServletRequest request, HttpServletResponse response, HttpSession session, SessionStatus status,
			ModelAndView modelAndView) {

		var result = callOnSubmitOnSuper(user, bindingResult, request, response, session, status, modelAndView);
		// With binding errors the base result is returned as is, without a user lookup or signal.
		if (bindingResult.hasErrors()) {
			return result;
		}

		// An empty result here means the base submit did not log the new user in; the
		// IllegalArgumentException then stops the request before any signal is sent.
		IUser signedUpUser = Optional.ofNullable(accountService.findLoggedInUser()).orElseThrow(
				() -> new IllegalArgumentException("Could not find currently signing up user!"));

		signalUserSignup(signedUpUser, user, SignUpSource.SHARE_PROCESS_SIGNUP);

		return result;
	}

	/**
	 * Calling the base through this protected method lets a subclass swap the base submit while
	 * keeping the check-and-signal steps of onSubmit.
	 */
	protected ModelAndView callOnSubmitOnSuper(UserDTO user, BindingResult bindingResult, HttpServletRequest request,
			HttpServletResponse response, HttpSession session, SessionStatus status, ModelAndView modelAndView) {
		return super.onSubmit(user, bindingResult, request, response, session, status, modelAndView);
	}
}
