/*
 * Wizard page that collects an email address and a new password for the super user. Spring binds
 * the form into the session-held "WIZARD_adminPasswordForm" attribute and validates it unless
 * Previous was pressed; a valid post goes on to the base class for page navigation. The
 * credentials are written only when the base class persists every page's session form on Finish.
 */
package com.dravanix.webui.controller.wizard;

import com.dravanix.service.IWizardService;
import com.dravanix.webui.controller.wizard.form.WizardCredentialFormBean;
import com.dravanix.webui.controller.wizard.validator.WizardCredentialValidator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/wizard/adminWizardPage.html")
@SessionAttributes(types = WizardCredentialFormBean.class)
public class AdminWizardPageController extends BaseWizardPageController {
	private static final String MODEL_ATTRIBUTE_SUFFIX = "adminPasswordForm";
	private static final String MODEL_ATTRIBUTE_NAME = WIZARD_SESSION_ATTRIBUTE_PREFIX + MODEL_ATTRIBUTE_SUFFIX;

	@Autowired
	private IWizardService wizardService;
	@Autowired
	private WizardCredentialValidator wizardCredentialValidator;
	
	@Override
	public ModelAndView doOnSubmit(HttpServletRequest request, HttpServletResponse response,
			Object command, BindingResult errors) {
		// Null tells the base class to carry on with its default Next or Finish handling.
		return null;
	}

	@Override
	public void doPersistData(Object command) {
		WizardCredentialFormBean loginFormbean = (WizardCredentialFormBean) command;

		String emailAddress = loginFormbean.getEmailAddress();
		// Called from the base class's Finish handling with the session copy of the form.
		wizardService.updateSuperUser(emailAddress, loginFormbean.getNewPassword());
	}

	@ModelAttribute("WIZARD_adminPasswordForm")
	public WizardCredentialFormBean formBackingObject() {
		return new WizardCredentialFormBean();
	}

	@Override
	protected String getCommandName() {
		return MODEL_ATTRIBUTE_NAME;
	}

	@InitBinder(value = MODEL_ATTRIBUTE_NAME)
	public void initBinder(HttpServletRequest request, WebDataBinder binder) {
		// Previous skips the validator so the user can go back with incomplete input.
		if (!isPreviousRequest(request))
			binder.setValidator(wizardCredentialValidator);
	}

	@PostMapping
	public ModelAndView onSubmit(@Validated @ModelAttribute(value = MODEL_ATTRIBUTE_NAME) WizardCredentialFormBean command,
			BindingResult bindingResult, HttpServletRequest request, HttpServletResponse response, ModelAndView modelAndView, SessionStatus status) {
		// On binding or validation errors the page is returned with the errors, and the base flow,
		// including the completed-index update, is skipped.
		if (bindingResult.hasErrors()) {
			modelAndView.addObject("errors", bindingResult);
			return modelAndView;
		}
		
		return super.onSubmit(bindingResult, request, response, command, status);
	}
}
