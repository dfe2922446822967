/*
 * Admin page for the hint template, built on AbstractTemplateController. It gives the base class
 * its template type and a persistence step that passes the selected template through
 * registerHintTemplate.
 */
package com.dravanix.webui.controller;

import com.dravanix.model.ITemplate;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("webui/templatesHint.html")
public class TemplatesHintController extends AbstractTemplateController {

	@Override
	protected int getTemplateType() {
		return 2;
	}
	
	@Override
	@PostMapping
	public ModelAndView onSubmit(@ModelAttribute("selectedTemplate") ITemplate selectedTemplate,
			HttpServletRequest request, HttpServletResponse response, ModelAndView modelAndView) {
		// The incoming modelAndView is not used. A redirect view back to this page goes into the
		// base's four-argument onSubmit, and whatever that method returns is returned here.
		return super.onSubmit(selectedTemplate, request, response, new ModelAndView("redirect:templatesHint.html"));
	}
	
	@Override
	protected void persistTemplate(ITemplate selectedTemplate) {
		this.getTemplateService().registerHintTemplate(selectedTemplate);
	}

}
