/*
 * Last wizard page, which has no form; on Finish its doPersistData marks the license as compatible
 * and finalizes the wizard, each only if still pending.
 */
package com.dravanix.webui.controller.wizard;

import com.dravanix.service.IWizardService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/wizard/finalWizardPage.html")
public class FinalWizardPageController extends BaseWizardPageController {

	@Autowired
	private IWizardService wizardService;

	@Override
	public ModelAndView doOnSubmit(HttpServletRequest request, HttpServletResponse response,
			Object command, BindingResult errors) {
		return null;
	}

	@Override
	public void doPersistData(Object command) {
		// Each step has its own check, so a step already recorded is skipped.
		if (!wizardService.isLicenseCompatible()) {
			wizardService.saveConfigValue("dravanix.license.compatible", true);
		}
		
		if (!wizardService.isWizardFinished()) { 
			wizardService.finalizeWizard();
		}
	}

	@Override
	protected String getCommandName() {
		// No form belongs to this page, so its command name is empty.
		return "";
	}

	@PostMapping
	public ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, SessionStatus status) {
		// Passes no binding result or command, and doOnSubmit here never reads them.
		return super.onSubmit(null, request, response, null, status); // ignore command
	}
	
	@Override
	public void persistData(Object command) {
		doPersistData(command);
	}
}
