/*
 * Wizard page for the server's base URL, with the port edited as a separate field. The form is
 * prefilled from the stored base URL, or from the current request's base URL if none is stored,
 * and split into a URL without a port and a port string. On Finish the base class hands the
 * session form to doPersistData, which joins the two again and passes the result to the wizard
 * service.
 */
package com.dravanix.webui.controller.wizard;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.service.IWizardService;
import com.dravanix.webui.controller.wizard.form.BaseUrlForm;
import com.dravanix.webui.controller.wizard.validator.BaseUrlFormValidator;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.net.URIBuilder;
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
@SessionAttributes(types = BaseUrlForm.class)
@RequestMapping("/wizard/baseUrlWizardPage.html")
@Log4j2
public class BaseUrlWizardPageController extends BaseWizardPageController {
	public static final String MODEL_ATTRIBUTE_SUFFIX = "baseUrlForm";
	public static final String MODEL_ATTRIBUTE_NAME = WIZARD_SESSION_ATTRIBUTE_PREFIX + MODEL_ATTRIBUTE_SUFFIX;

	@Autowired
	private IConfigManager configManager;
	@Autowired
	private IWizardService wizardService;
	@Autowired
	private BaseUrlFormValidator baseUrlFormValidator;
	
	@Override
	public ModelAndView doOnSubmit(HttpServletRequest request, HttpServletResponse response,
			Object command, BindingResult errors) {
		return null;
	}

	@Override
	public void doPersistData(Object command) {
		BaseUrlForm baseUrlForm = (BaseUrlForm) command;
		// Integer.parseInt throws NumberFormatException if the port string is not numeric.
		int port = Integer.parseInt(baseUrlForm.getPort());
		String baseURL = null;
		try {
			// The port was stripped from the URL when the form was built, so setPort puts the
			// edited one back: host h, path /app and port 8443 give h:8443/app after the scheme.
			baseURL = new URIBuilder(baseUrlForm.getDravanixBaseUrl()).setPort(port).toString();
		} catch (URISyntaxException e) {
			log.error("wrong baseurl format for given url {}", baseUrlForm.getDravanixBaseUrl(), e);
		}
		wizardService.changeBaseUrl(baseURL);
	}

	@ModelAttribute("WIZARD_baseUrlForm")
	protected BaseUrlForm formBackingObject(HttpServletRequest request) throws URISyntaxException, MalformedURLException {
		BaseUrlForm baseUrlForm = new BaseUrlForm();
		String fullBaseURL = configManager.findValueString("dravanix.base.url");
		// StringUtils.isEmpty is true for both null and "", so a missing or blank setting falls
		// back to the request's own base URL.
		if (StringUtils.isEmpty(fullBaseURL)) fullBaseURL = RequestUtil.getBaseUrl(request);
		baseUrlForm.setDravanixBaseUrl(extractBaseUrl(fullBaseURL));
		// Parses the full URL again only to read its port.
		baseUrlForm.setPort(extractPort(new URIBuilder(fullBaseURL).build().toURL()));
		
		return baseUrlForm;
	}

	protected String extractBaseUrl(String fullBaseURL) throws URISyntaxException {
		// Setting -1 removes the port component, so a URL with :8080 comes back without it and
		// keeps its path.
		return new URIBuilder(fullBaseURL).setPort(-1).toString();
	}

	@Override
	protected String getCommandName() {
		return MODEL_ATTRIBUTE_NAME;
	}

	@InitBinder(value = MODEL_ATTRIBUTE_NAME)
	public void initBinder(HttpServletRequest request, WebDataBinder binder) {
		// Previous is not validated, so the user can step back freely.
		if (!isPreviousRequest(request))
			binder.setValidator(baseUrlFormValidator);
	}

	@PostMapping
	public ModelAndView onSubmit(@Validated @ModelAttribute(value = MODEL_ATTRIBUTE_NAME) BaseUrlForm command,
			BindingResult bindingResult, HttpServletRequest request, HttpServletResponse response, ModelAndView modelAndView, SessionStatus status) {
		// Invalid input is shown again with its errors and skips the base navigation.
		if (bindingResult.hasErrors()) {
			modelAndView.addObject("errors", bindingResult);
			return modelAndView;
		}
		
		return super.onSubmit(bindingResult, request, response, command, status);
	}
	
	protected String extractPort(URL url) {
		// URL.getPort returns -1 when no port is given, and getDefaultPort then supplies the
		// protocol's port, e.g. 443 for https, so the field does not show -1 there.
		return String.valueOf(url.getPort() < 0 ? url.getDefaultPort() : url.getPort());
	}
}
