/*
 * Shows and handles the form where the logged-in user sets their SecuPass. A GET redirects users
 * who already have end-to-end encryption enabled. Other users get the form with the policy regex
 * and a policy hint in their preferred language. A POST that passes SetSecuPassValidator registers
 * the submitted key pair. It then redirects to the referring page's path, or to the default inbox
 * path.
 */
package com.dravanix.webui.controller;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.exception.AuthenticationException;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.server.util.LanguageCodeExtractor;
import com.dravanix.service.IAccountService;
import com.dravanix.service.ITemplateService;
import com.dravanix.webui.form.SecuPassFormBean;
import com.dravanix.webui.util.RedirectUtil;
import com.dravanix.webui.validation.SetSecuPassValidator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/webui/setSecuPass.html")
public class SetSecuPassController {
	/**
	 * One name is shared by the form-backing method, the init binder and the submit parameter.
	 * This ties the validator to this bean only.
	 */
	private static final String MODEL_ATTRIBUTE_NAME = "setSecuPassBean";
	@Autowired
	private IAccountService accountService;

	@Autowired
	private ITemplateService templateService;

	@Autowired
	private SetSecuPassValidator setSecuPassValidator;
	private LanguageCodeExtractor languageCodeExtractor;

	/**
	 * Gives each request a fresh, empty form bean under the shared attribute name.
	 */
	@ModelAttribute(value = MODEL_ATTRIBUTE_NAME)
	public SecuPassFormBean formBackingObject() {
		return new SecuPassFormBean();
	}

	@GetMapping
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response, ModelAndView modelAndView) {
		// An account that already has end-to-end encryption enabled cannot set a SecuPass again.
		// It is sent to a message page that continues to "/login".
		boolean isKeyPairSet = accountService.findLoggedInUser().isE2eEnabled();
		if (isKeyPairSet) {
			RedirectUtil.redirectToMessagePage(request, response, MessageController.Message.SECUPASS_ALREADY_SET, "/login");
			return null;
		}

		modelAndView.addObject("secuPassPolicyRegex", accountService.getSecuPassRegex());
		// The hint template is chosen by the two-letter ISO 639-1 code taken from the request.
		modelAndView.addObject("secuPassPolicyHint", templateService.findSecupassPolicyHintByIso6391LanguageCode(languageCodeExtractor.getPreferredIso6391LanguageCode(request)));

		return modelAndView;
	}


	@InitBinder(value = MODEL_ATTRIBUTE_NAME)
	public void initBinder(WebDataBinder webDataBinder) {
		webDataBinder.setValidator(setSecuPassValidator);
	}

	@PostMapping
	public ModelAndView onSubmit(@Validated @ModelAttribute(value = MODEL_ATTRIBUTE_NAME) SecuPassFormBean secuPassFormBean, BindingResult bindingResult, @RequestHeader(value = "referer", required = false) final String refererLink, HttpServletRequest request, HttpServletResponse response, ModelAndView modelAndView) throws AuthenticationException, CannotChangeKeyPairException {
		// On validation errors the same view is shown again with the BindingResult under "errors",
		// and no key pair is registered.
		if (bindingResult.hasErrors()) {
			modelAndView.addObject("errors", bindingResult);
			return modelAndView;
		}

		// The private key arrives already encrypted, together with the PEM public key and the
		// salt, and is passed on as it stands.
		KeyPairDTO keyPairDTO = new KeyPairDTO(secuPassFormBean.getEncryptedPrivateKey(), secuPassFormBean.getPemFormattedPublicKey(), secuPassFormBean.getSalt());
		accountService.registerKeyPairForLoggedInUser(keyPairDTO);

		redirectToPreviousPage(request, refererLink, response);
		return null;
	}

	private void redirectToPreviousPage(final HttpServletRequest request, final String refererLink, final HttpServletResponse response) {
		String redirectionPath;

		// With no Referer header, or one that does not parse as a URI, the user goes to the
		// default inbox path.
		if (refererLink == null) {
			redirectionPath = getDefaultRedirectionPath();
		} else {
			try {
				final URI referer = new URI(refererLink);
				// Only the path of the referer is kept, so its host and query are dropped before
				// the context path is stripped.
				redirectionPath = stripContextPath(referer.getPath(), request.getContextPath());
			} catch (final URISyntaxException e) {
				redirectionPath = getDefaultRedirectionPath();
			}
		}

		RedirectUtil.redirectToPage(request, response, redirectionPath);
	}

	@Autowired
	public void setLanguageCodeExtractor(LanguageCodeExtractor languageCodeExtractor) {
		this.languageCodeExtractor = languageCodeExtractor;
	}

	/**
	 * Removes everything up to and including the first occurrence of the context path. With
	 * context "/app", "/app/secumails/outbox" becomes "/secumails/outbox". An empty context or "/"
	 * leaves the path unchanged.
	 */
	protected String stripContextPath(String redirectionPath, final String contextPath) {
		if (StringUtils.isNotEmpty(contextPath) && !"/".equals(contextPath) && redirectionPath.contains(contextPath)) {
			redirectionPath = StringUtils.substringAfter(redirectionPath, contextPath);
		}
		return redirectionPath;
	}

	/**
	 * Fallback target used by redirectToPreviousPage when the Referer header is missing or cannot
	 * be parsed.
	 */
	protected static String getDefaultRedirectionPath() {
		return "/secumails/inbox";
	}
}
