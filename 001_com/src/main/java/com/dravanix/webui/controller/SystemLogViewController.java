/*
 * Admin page that shows or downloads the newest system log. It takes the latest log named by
 * logName from the management service, resolves the reference to a file and hands it to
 * AbstractLogViewController together with the download choice. Any model that comes back is
 * wrapped in DRAVANIXModelAndView. Unlike the storage log page, no quota data is added.
 */
package com.dravanix.webui.controller;

import com.dravanix.content.ContentReferenceException;
import com.dravanix.content.ContentReferenceResolver;
import com.dravanix.content.IContentReference;
import com.dravanix.service.IManagementService;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Log4j2
@Controller
@RequestMapping("webui/admin/systemLogView.html")
public class SystemLogViewController extends AbstractLogViewController {

	private IManagementService managementService;

	private ContentReferenceResolver resolver;

	@Override
	protected String logName() {
		return "system";
	}

	@GetMapping
	public ModelAndView handleRequestInternal(HttpServletResponse response,
	        @RequestParam(value = "download", required = false) Optional<Boolean> download) throws IOException {
		IContentReference latestLog = managementService.getLatestLog(logName());

		Map<String, Object> model = null;
		try {
			// A missing download parameter counts as false, so the log is shown in the page.
			model = super.handleRequestInternal(response, resolver.resolveReferenceToFile(latestLog),
					download.orElse(false));
		} catch (ContentReferenceException e) {
			log.error("Can not open requested logfile {}", latestLog, e);
		}

		if (model == null) {
			return null;
		}
		return new DRAVANIXModelAndView(this, model);
	}

	@Autowired
	public void setManagementService(@Qualifier("managementService") IManagementService managementService) {
		this.managementService = managementService;
	}

	@Autowired
	public void setResolver(@Qualifier("contentReferenceResolver") ContentReferenceResolver resolver) {
		this.resolver = resolver;
	}

}
