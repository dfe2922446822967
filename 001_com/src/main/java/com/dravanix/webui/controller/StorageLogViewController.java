/*
 * Admin page that shows or downloads the newest storage log and adds storage quota details to it.
 * The handler asks the management service for the latest log under the name from logName and
 * resolves that content reference to a file. AbstractLogViewController then builds the model or
 * handles the download. Quota info and the quota dirty flag are added only when a model comes
 * back, and the view is then wrapped in DRAVANIXModelAndView.
 */
package com.dravanix.webui.controller;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.content.ContentReferenceException;
import com.dravanix.content.ContentReferenceResolver;
import com.dravanix.content.IContentReference;
import com.dravanix.server.util.QuotaUtil;
import com.dravanix.service.IManagementService;
import com.dravanix.service.IQuotaService;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Log4j2
@Controller
@RequestMapping("webui/admin/storageLogView.html")
public class StorageLogViewController extends AbstractLogViewController {

	private IConfigManager configManager;

	private IQuotaService quotaService;

	private MessageSource messageSource;

	private IManagementService managementService;

	private ContentReferenceResolver resolver;

	/**
	 * The model key under which the page receives managementService.isStorageQuotaDirty().
	 */
	private static final String STORAGE_QUOTA_DIRTY = "STORAGE_QUOTA_DIRTY";

	@Override
	protected String logName() {
		return "storage";
	}

	@GetMapping
	public ModelAndView handleRequestInternal(HttpServletResponse response,
	        @RequestParam(value = "download", required = false) Optional<Boolean> download, Locale locale)
			throws IOException {
		IContentReference latestLog = managementService.getLatestLog(logName());

		Map<String, Object> model = null;
		try {
			// A missing download parameter counts as false, so the log is shown rather than
			// downloaded.
			model = super.handleRequestInternal(response, resolver.resolveReferenceToFile(latestLog),
					download.orElse(false));
		} catch (ContentReferenceException e) {
			log.error("Can not open storage logfile {}", latestLog, e);
		}

		// A null model, from a failed resolution or from the base class, skips the quota lookups
		// and returns null without a view.
		if (model != null) {
			// Fills the quota entries through QuotaUtil with the request locale, so the messages
			// from messageSource come out in the user's language.
			QuotaUtil.addQuotaInfoToModel(model, quotaService, configManager, messageSource, locale, "MODEL_SYSTEM",
					null);
			model.put(STORAGE_QUOTA_DIRTY, managementService.isStorageQuotaDirty());
			return new DRAVANIXModelAndView(this, model);
		}

		return null;
	}

	@Autowired
	public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
		this.configManager = configManager;
	}

	@Autowired
	public void setManagementService(@Qualifier("managementService") IManagementService managementService) {
		this.managementService = managementService;
	}

	@Autowired
	public void setMessageSource(@Qualifier("messageSource") MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	@Autowired
	public void setQuotaService(@Qualifier("quotaService") IQuotaService quotaService) {
		this.quotaService = quotaService;
	}

	@Autowired
	public void setResolver(@Qualifier("contentReferenceResolver") ContentReferenceResolver resolver) {
		this.resolver = resolver;
	}

}
