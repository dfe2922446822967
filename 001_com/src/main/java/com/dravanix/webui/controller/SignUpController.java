/*
 * Serves the self sign-up form: the GET handler renders it with the password regex and a password
 * policy hint in the request's language, and the POST handler validates the submitted bean with
 * SelfSignUpValidator and registers the user through the security service. Both handlers read the
 * two flag fields on every request, so the public setters can switch sign-up on or off while the
 * controller is running. Spring runs formBackingObject before each handler to supply the bean
 * bound as "user", the same name the init binder targets. A disabled sign-up and every successful
 * post end in a redirect to the message page and return null, so no view is rendered.
 */
package com.dravanix.webui.controller;

import com.dravanix.dto.UserDTO;
import com.dravanix.server.util.LanguageCodeExtractor;
import com.dravanix.service.IAccountService;
import com.dravanix.service.ISecurityService;
import com.dravanix.service.ITemplateService;
import com.dravanix.service.user.IUserService;
import com.dravanix.webui.form.SelfSignupFormBean;
import com.dravanix.webui.util.RedirectUtil;
import com.dravanix.webui.validation.signup.SelfSignUpValidator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Sign-up page for new users, switched on and off by two properties. Anonymous sign-up needs the
 * anonymous flag in the request and dravanix.anonymousSignUp.enabled. Plain sign-up needs
 * dravanix.signUp.enabled.
 */
@Log4j2
@Controller
@RequestMapping("webui/signUp.html")
public class SignUpController {

	private static final String COMMAND_NAME = "user";

	@Value("${dravanix.signUp.enabled}")
	private boolean signUpActivated;

	@Value("${dravanix.anonymousSignUp.enabled}")
	private boolean signUpAnonymousActivated;

	@Autowired
	private ISecurityService securityService;

	@Autowired
	private ITemplateService templateService;

	@Autowired
	private SelfSignUpValidator selfSignUpValidator;

	@Autowired
	private IAccountService accountService;

	/**
	 * Set through setUserService below, not through field injection.
	 */
	private IUserService userService;
	
	private LanguageCodeExtractor languageCodeExtractor;
	
	@ModelAttribute("user")
	public SelfSignupFormBean formBackingObject(Model model) {
		SelfSignupFormBean selfSignupFormBean = new SelfSignupFormBean();
		selfSignupFormBean.setUser((UserDTO) this.userService.initializeUserObject(null, null));
		model.addAttribute("randomMail", UUID.randomUUID().toString().substring(0, 6) + "@anonymous.com");
		return selfSignupFormBean;
	}

	@GetMapping
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response, ModelAndView modelAndView,
			@RequestParam(value = "anonymous", required = false, defaultValue = "false") String openAnonymous) {
		boolean anonymous = Boolean.parseBoolean(openAnonymous);
		// Java groups this as (anonymous && anonymous flag) || plain flag. For example,
		// anonymous=true with anonymous sign-up off but plain sign-up on still shows the page.
		if (anonymous && signUpAnonymousActivated || signUpActivated) {
			modelAndView.addObject("passwordRegex", this.accountService.getPasswordRegex());
			addPasswordPolicyHintByPreferredLanguageToModel(this.templateService, request, modelAndView);
			modelAndView.addObject("isSignUpPage", true);
			return modelAndView;
		} else {
			// The redirect is written straight to the response, and returning null tells Spring
			// not to render a view.
			RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.SIGNUP_DISABLED, "/login");
			return null;
		}
	}

	@InitBinder(COMMAND_NAME)
	public void initBinder(WebDataBinder webDataBinder) {
		webDataBinder.setValidator(selfSignUpValidator);
	}

	@PostMapping
	public ModelAndView onSubmit(@Validated @ModelAttribute(COMMAND_NAME) SelfSignupFormBean selfSignupFormBean,
			BindingResult result, ModelAndView modelAndView, HttpServletRequest request,
			HttpServletResponse response,
			@RequestParam(value = "anonymous", required = false, defaultValue = "false") String openAnonymous) {
		// Puts back the same model entries as the GET handler so the form can be shown again with
		// its errors. The kaptcha value is cleared so the old entry is not carried into the
		// redisplayed form.
		if (result.hasErrors()) {
			modelAndView.addObject("passwordRegex", this.accountService.getPasswordRegex());
			addPasswordPolicyHintByPreferredLanguageToModel(this.templateService, request, modelAndView);
			modelAndView.addObject("isSignUpPage", true);
			modelAndView.addObject("errors", result);
			selfSignupFormBean.setKaptcha(null);
			return modelAndView;
		}
		// if no language is given, we set the language of the user to the browser's language
		if (selfSignupFormBean.getUser().getLanguage() == null) {
			// Only the language part of the request locale is used, e.g. "de" from de-DE.
			String userLanguageCode = request.getLocale().getLanguage();
			selfSignupFormBean.setUser((UserDTO) this.securityService.setLanguageOnUser(selfSignupFormBean.getUser(), userLanguageCode));
		}
		String newPassword = selfSignupFormBean.getUser().getNewPassword();
		boolean anonymous = Boolean.parseBoolean(openAnonymous);
		// The anonymous path runs only when the request asks for it and the anonymous flag is on.
		// Otherwise a plain registration (third argument false) happens whenever plain sign-up is
		// on, even for anonymous=true. Only the anonymous branch writes a log line.
		if (anonymous && signUpAnonymousActivated) {
			this.securityService.registerNewUser(selfSignupFormBean.getUser(), newPassword, true);
			log.info("Registered new anonymous user '{}'", selfSignupFormBean.getUser().getEmail());
			RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.ANONYMOUS_SIGNUP_SUCCESSFUL, "/secumails/inbox");
		} else if (signUpActivated) {
			this.securityService.registerNewUser(selfSignupFormBean.getUser(), newPassword, false);
			RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.SIGNUP_SUCCESSFUL, "/secumails/inbox");
		} else {
			RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.SIGNUP_DISABLED, "/login");
		}
		return null;
	}
	
	/**
	 * Asks languageCodeExtractor for the request's preferred ISO 639-1 code, looks up the matching
	 * hint in the template service, and exposes it as "passwordPolicyHint".
	 */
	private void addPasswordPolicyHintByPreferredLanguageToModel(ITemplateService templateService, HttpServletRequest request, ModelAndView modelAndView) {
		String preferredIso6391LanguageCode = languageCodeExtractor.getPreferredIso6391LanguageCode(request);
		String passwordPolicyHint = templateService.findPasswordPolicyHintByIso6391LanguageCode(preferredIso6391LanguageCode);
		log.debug("Added password policy hint {} for request language {}", passwordPolicyHint, preferredIso6391LanguageCode);
		modelAndView.addObject("passwordPolicyHint", passwordPolicyHint);
	}

	@Autowired
	public void setLanguageCodeExtractor(LanguageCodeExtractor languageCodeExtractor) {
		this.languageCodeExtractor = languageCodeExtractor;
	}
	
	/**
	 * Overwrites the value injected from dravanix.signUp.enabled.
	 */
	public void setSignUpActivated(boolean activated) {
		this.signUpActivated = activated;
	}
	
	/**
	 * Overwrites the value injected from dravanix.anonymousSignUp.enabled. It takes effect on the
	 * next request because both handlers read the field each time.
	 */
	public void setSignUpAnonymousActivated(boolean signUpAnonymousActivated) {
		this.signUpAnonymousActivated = signUpAnonymousActivated;
	}

	@Autowired
	public void setUserService(@Qualifier("userService") IUserService userService) {
		this.userService = userService;
	}
	
}
