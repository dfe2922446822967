/*
 * Wizard page for the outgoing SMTP settings: host, port, username, password, and SSL and TLS
 * flags. The form is prefilled from the current configuration and kept in the session as
 * "WIZARD_emailServerForm". Posts other than Previous are validated, and valid ones go on to the
 * base class for navigation. On Finish the base class passes the session form to doPersistData,
 * which writes each field back under the same configuration key it was read from.
 */
package com.dravanix.webui.controller.wizard;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.service.IWizardService;
import com.dravanix.webui.controller.wizard.form.EmailServerForm;
import com.dravanix.webui.controller.wizard.validator.EmailServerFormValidator;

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
@SessionAttributes(types = EmailServerForm.class)
@RequestMapping("/wizard/emailServerWizardPage.html")
public class EmailServerWizardPageController extends BaseWizardPageController {
	public static final String MODEL_ATTRIBUTE_SUFFIX = "emailServerForm";
	/**
	 * The base class finds this form in the session under this key at Finish; the annotation
	 * literals below repeat its value.
	 */
	public static final String MODEL_ATTRIBUTE_NAME = WIZARD_SESSION_ATTRIBUTE_PREFIX + MODEL_ATTRIBUTE_SUFFIX;
	
	@Autowired
	private IConfigManager configManager;
	@Autowired
	private IWizardService wizardService;
	@Autowired
	private EmailServerFormValidator emailServerFormValidator;
	
	@Override
	public ModelAndView doOnSubmit(HttpServletRequest request, HttpServletResponse response,
			Object command, BindingResult errors) {
		// Null lets the base class carry on with Next or Finish.
		return null;
	}

	@Override
	public void doPersistData(Object command) {
		EmailServerForm emailServerForm = (EmailServerForm) command;
		// These keys mirror the ones in formBackingObject, so unchanged fields are written back
		// with their current values.
		wizardService.saveConfigValue("dravanix.email.smtp.host", emailServerForm.getHost());
		wizardService.saveConfigValue("dravanix.email.smtp.port", emailServerForm.getPort());
		wizardService.saveConfigValue("dravanix.email.smtp.username", emailServerForm.getUsername());
		wizardService.saveConfigValue("dravanix.email.smtp.password", emailServerForm.getPassword());
		// The flags are saved as booleans, matching the findValueBoolean reads.
		wizardService.saveConfigValue("dravanix.email.smtp.useSSL", emailServerForm.isUseSsl());
		wizardService.saveConfigValue("dravanix.email.smtp.useTLS", emailServerForm.isUseTls());
	}

	@ModelAttribute("WIZARD_emailServerForm")
	public EmailServerForm formBackingObject() {
		// Spring calls this only while no attribute of this name is in the model or session, so
		// later visits keep the user's edits instead of rereading the configuration.
		EmailServerForm emailServerForm = new EmailServerForm();

		emailServerForm.setHost(configManager.findValueString("dravanix.email.smtp.host"));
		emailServerForm.setPort(configManager.findValueString("dravanix.email.smtp.port"));
		emailServerForm.setUsername(configManager.findValueString("dravanix.email.smtp.username"));
		emailServerForm.setPassword(configManager.findValueString("dravanix.email.smtp.password"));
		emailServerForm.setUseSsl(configManager.findValueBoolean("dravanix.email.smtp.useSSL"));
		emailServerForm.setUseTls(configManager.findValueBoolean("dravanix.email.smtp.useTLS"));
		
		return emailServerForm;
	}
	
	@Override
	protected String getCommandName() {
		return MODEL_ATTRIBUTE_NAME;
	}
	
	@InitBinder(value = MODEL_ATTRIBUTE_NAME)
	public void initBinder(HttpServletRequest request, WebDataBinder binder) {
		// Previous skips validation so the user can go back with unfinished input.
		if (!isPreviousRequest(request)) {
			binder.setValidator(emailServerFormValidator);
		}
	}
	
	@PostMapping
	public ModelAndView onSubmit(@Validated @ModelAttribute(value = MODEL_ATTRIBUTE_NAME) EmailServerForm emailServerForm, 
			BindingResult bindingResult, HttpServletRequest request, HttpServletResponse response, ModelAndView modelAndView, SessionStatus status) {
		// Errors keep the user on this page and bypass the base flow, so the completed index does
		// not advance.
		if (bindingResult.hasErrors()) {
			modelAndView.addObject("errors", bindingResult);
			return modelAndView;
		}
		
		return super.onSubmit(bindingResult, request, response, emailServerForm, status);
	}
}
