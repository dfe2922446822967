/*
 * Admin page for the disclaimer template, built on AbstractTemplateController. It gives the base
 * class its template type and a persistence step that passes the selected template to
 * replaceDisclaimerTemplate.
 */
package com.dravanix.webui.controller;

import com.dravanix.model.ITemplate;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/templatesDisclaimer.html")
public class TemplatesDisclaimerController extends AbstractTemplateController {

	@Override
	protected int getTemplateType() {
		return 1;
	}

	@Override
	@PostMapping
	public ModelAndView onSubmit(@ModelAttribute("selectedTemplate") ITemplate selectedTemplate,
			HttpServletRequest request, ModelAndView modelAndView) {
		// The view from the base onSubmit is dropped. The response is always a redirect back to
		// this page, so reloading the browser sends a GET instead of resubmitting the form.
		super.onSubmit(selectedTemplate, request, modelAndView);
		return new ModelAndView("redirect:templatesDisclaimer.html");
	}
	
	@Override
	protected void persistTemplate(ITemplate selectedTemplate) {
		this.getTemplateService().replaceDisclaimerTemplate(selectedTemplate);
	}

}
