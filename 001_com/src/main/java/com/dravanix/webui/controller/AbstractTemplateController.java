package com.dravanix.webui.controller;

import com.dravanix.dto.TemplateDTO;
import com.dravanix.exception.TemplateTypeNotFoundException;
import com.dravanix.model.ITemplate;
import com.dravanix.server.model.Template;
import com.dravanix.service.ITemplateService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.servlet.ModelAndView;

public abstract class AbstractTemplateController {

	/**
	 * The form-backing TemplateDTO is exposed to the view under this model attribute name.
	 */
	public static final String COMMAND_NAME = "selectedTemplate";
	public static final String REQUEST_ATTRIBUTE_UPDATE_TEMPLATE = "updateTemplate";
	/**
	 * Only the presence of these request parameters is checked in onSubmit, never their values.
	 */
	public static final String REQUEST_ATTRIBUTE_RESET_ALL_TEMPLATES = "resetAllTemplates";

	@Autowired
	private ITemplateService templateService;

	/**
	 * When false, FreeTrialWelcome is removed from the template name list.
	 */
	@Value("${dravanix.freetrial.enabled}")
	@Setter
	private boolean freeTrialEnabled;

	// ================================================
	// CONTROLLER METHODS
	// ================================================

	@GetMapping
	public void handleRequest() {}

	/**
	 * Runs before each handler of this controller. A missing or empty language falls back to "en".
	 * With a templateName, the stored template is loaded and cast to TemplateDTO. Without one, an
	 * empty TemplateDTO backs the form.
	 */
	@ModelAttribute(COMMAND_NAME)
	public TemplateDTO formBackingObject(HttpServletRequest request) throws TemplateTypeNotFoundException {

		// get the selected templateName(unique name for the whole application)
		// and the language the template shall be translated to
		String templateName = request.getParameter("templateName");
		String language = request.getParameter("language");
		String templateTypeName = request.getParameter("templateTypeName");
		String templateContent = request.getParameter("templateContent");

		if (StringUtils.isEmpty(language)) {
			language = "en";
		}

		// a select has been performed already, so templateName holds a reference to
		// an existing template, so we will load it
		if (StringUtils.isNotEmpty(templateName)) {

			// get template in selected language and type
			TemplateDTO template = (TemplateDTO) templateService.findTemplateByName(
					Template.getTypeByName(templateTypeName), templateName, language);
			// there was a select performed, but while writing the template no submit was
			// performed
			// so the content is still there, but has not been written to the database yet
			// thus its set again to keep it there
			if (templateContent != null) {
				template.setContent(templateContent);
			}
			// return loaded template
			return (TemplateDTO) template;
		}

		// no selection has been performed yet, so there is no existing template
		return new TemplateDTO();
	}

	public final ITemplateService getTemplateService() {
		return templateService;
	}

	/**
	 * Template type code handled by the subclass. loadTemplates names code 1 "disclaimer", code 2
	 * "hint", and any other code "notification".
	 */
	protected abstract int getTemplateType();

	/**
	 * loads the Templatelist of the specific controller
	 */
	@ModelAttribute("templatesList")
	public List<TemplateDisplay> loadTemplates(HttpServletRequest request) {

		TemplateDisplay templateDisplay;
		String templateTypeName;
		int templateType = getTemplateType();

		// Set the typename to display the correct name for the updating template
		switch (templateType) {
			case 1:
				templateTypeName = "disclaimer";
				break;
			case 2:
				templateTypeName = "hint";
				break;
			default:
				templateTypeName = "notification";
				break;
		}
		List<String> templateNamesList, languageList;

		String selectedTemplate;

		// List to contain all templates
		List<TemplateDisplay> templatesList = new ArrayList<>();

		// get the name of selected template
		selectedTemplate = request.getParameter("templateName");

		// The result is always a one-element list. Its single entry carries the type name, the
		// languages and the template names.
		templateDisplay = new TemplateDisplay();
		templatesList.add(templateDisplay);
		templateDisplay.setTemplateTypeName(templateTypeName);
		// selectedTemplate is null when no templateName was sent, and it is passed on unchanged.
		languageList = this.templateService.findLanguagesByTemplateName(templateType, selectedTemplate);
		templateDisplay.setLanguageList(languageList);

		// get all names of all templates for the specific type of the controller
		templateNamesList = templateService.findAllNamesOfWritableTemplates(templateType)
				.stream()
				.toList();

		// filter freetrial templates, if freetrial is not active
		if (!this.freeTrialEnabled) {
			// The match ignores case. Sorting happens only in this branch, so with free trial
			// enabled the names keep the service's order.
			templateNamesList = templateNamesList
					.stream()
					.filter(s -> !"FreeTrialWelcome".equalsIgnoreCase(s))
					.sorted().toList();
		}

		templateDisplay.setTemplateNamesList(templateNamesList);

		return templatesList;
	}

	/**
	 * Handles the submit of the template selection inside web view
	 *
	 * @param selectedTemplate template to persist, if the save button was pressed
	 * @param request http request
	 * @param response http response
	 * @param modelAndView model and view
	 * @return new model and view
	 */
	public ModelAndView onSubmit(ITemplate selectedTemplate, HttpServletRequest request,
															 HttpServletResponse response, ModelAndView modelAndView) {
		return onSubmit(selectedTemplate, request, modelAndView);
	}

	/**
	 * Persists only when updateTemplate is present and resetAllTemplates is absent. The given
	 * ModelAndView is returned unchanged either way.
	 */
	public ModelAndView onSubmit(
			ITemplate selectedTemplate,
			HttpServletRequest request,
			ModelAndView modelAndView) {

		// check for update of template
		String updateTemplateRequest = request.getParameter(REQUEST_ATTRIBUTE_UPDATE_TEMPLATE);
		String resetRequest = request.getParameter(REQUEST_ATTRIBUTE_RESET_ALL_TEMPLATES);

		// save the selected template only on an update request without a reset request
		if (resetRequest == null && updateTemplateRequest != null) {
			persistTemplate(selectedTemplate);
		}

		return modelAndView;
	}

	/**
	 * Save the given template in the database.
	 *
	 * @param template that should be persisted.
	 */
	protected abstract void persistTemplate(ITemplate template);

	/**
	 * Merged content of notification, disclaimer and hint templates
	 */
	@Data
	public static class TemplateDisplay {

		private String templateTypeName;
		private List<String> templateNamesList;
		private List<String> languageList;
	}
}
