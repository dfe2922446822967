/*
 * Serves the logged-in user's own usage report for a date range, either as HTML inside the page or
 * as a PDF or CSV download. The GET handler converts startdate and enddate, falls back to 0 for
 * both when either is absent, and then either renders the report HTML or hands off to
 * handleDownload. The PDF and CSV overrides do not reuse those values; they read STARTDATE and
 * ENDDATE from the request through getDate. The POST handler rebuilds the HTML from the form
 * fields. Every path scopes the report to accountService.findLoggedInUser(), and the three
 * services arrive through setter injection.
 */
package com.dravanix.webui.controller.reports;

import com.dravanix.model.IUser;
import com.dravanix.service.IAccountService;
import com.dravanix.service.IDynamicReportService;
import com.dravanix.webui.controller.DRAVANIXModelAndView;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Displays the usage report of the logged-in user.
 */
@Controller
@RequestMapping("webui/reports/usageReport*")
public class UsageReportController extends AbstractReportController {

	/**
	 * stores the dynamic-report-service
	 */
	private IDynamicReportService dynamicReportServiceImpl;

	/**
	 * Stores the account-service
	 */
	private IAccountService accountService;

	/**
	 * Stores the message source
	 */
	private MessageSource messageSource;

	@Override
	protected void createPdfContent(final HttpServletRequest request, final Locale locale, final OutputStream os) {
		// The dates come through getDate under the uppercase names STARTDATE and ENDDATE, not from
		// the validated values the GET handler put into the model.
		dynamicReportServiceImpl.createUsageReportPDF(accountService.findLoggedInUser(), getDate(request, "STARTDATE"),
				getDate(request, "ENDDATE"), locale, os);
	}

	@Override
	protected void createCSVContent(final HttpServletRequest request, final Locale locale, final OutputStream os) {
		dynamicReportServiceImpl.createUsageReportCSV(accountService.findLoggedInUser(), getDate(request, "STARTDATE"),
				getDate(request, "ENDDATE"), locale, os);
	}

	@Override
	protected String getFilenamePrefix(final Locale locale) {
		// The name is the localized reports.your.usage text, a space and the username, so a user
		// named alice yields that text followed by " alice"; without a logged-in user the suffix
		// is unknownUser.
		String filenamePrefix = messageSource.getMessage("reports.your.usage", null, locale);

		final IUser loggedInUser = accountService.findLoggedInUser();
		if (loggedInUser != null) {
			filenamePrefix += " " + loggedInUser.getUsername();
		} else {
			filenamePrefix += " " + "unknownUser";
		}
		return filenamePrefix;
	}

	@GetMapping
	public ModelAndView handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response,
			@RequestParam(value = "download", required = false) final String downloadParam,
			@RequestParam(value = "startdate", required = false) final Long startDate,
			@RequestParam(value = "enddate", required = false) final Long endDate, final Locale locale)
			throws IOException {
		Long validatedStartDate;
		Long validatedEndDate;
		// Both dates must be present to be converted; if only one is given, both become 0 instead
		// of a real bound being mixed with a default.
		if (startDate != null && endDate != null) {
			validatedStartDate = convertDate(startDate);
			validatedEndDate = convertDate(endDate);
		} else {
			validatedStartDate = 0L;
			validatedEndDate = 0L;
		}

		/* Map to collect all controller related parameters, which need to be added for view-generation. */
		final Map controllersViewParams = new HashMap();
		// The dates go into the model before the branch, so the page view and handleDownload see
		// the same values.
		controllersViewParams.put("startDate", validatedStartDate);
		controllersViewParams.put("endDate", validatedEndDate);

		// A missing download parameter means a normal page view, and any value sends the request
		// to handleDownload.
		if (downloadParam == null) {
			// ---- Normal request, not a download request ----

			final IUser user = accountService.findLoggedInUser();

			/* Generate HTML for Report */
			final String reportInHtml = dynamicReportServiceImpl.createUsageReportHTML(user, validatedStartDate,
					validatedEndDate, locale);
			controllersViewParams.put("reportInHtml", reportInHtml);
			return new DRAVANIXModelAndView(this, "items", controllersViewParams);
		} else
			return handleDownload(request, response, downloadParam, locale, controllersViewParams);
	}

	@PostMapping
	public ModelAndView handleRequestInternalPost(
			@RequestParam(value = "STARTDATE", required = false) final Long startDate,

			@RequestParam(value = "ENDDATE", required = false) final Long endDate,
			final Locale locale) {

		final Long startDateAsLong = convertDate(startDate);
		final Long endDateAsLong = convertDate(endDate);
		/* Generate HTML for Report */
		final String reportInHtml = dynamicReportServiceImpl.createUsageReportHTML(accountService.findLoggedInUser(),
				startDateAsLong, endDateAsLong, locale);

		// Map.of builds an immutable map and throws on null values, so the report HTML and both
		// converted dates must be non-null at this point.
		final Map controllersViewParams = Map.of("reportInHtml", reportInHtml, "startDate", startDateAsLong, "endDate",
				endDateAsLong);
		return new DRAVANIXModelAndView(this, "items", controllersViewParams);
	}

	/**
	 * @param accountService the accountService to set
	 */
	@Autowired
	public void setAccountService(@Qualifier("accountService") final IAccountService accountService) {
		this.accountService = accountService;
	}

	/**
	 * @param dynamicReportServiceImpl the dynamicReportServiceImpl to set
	 */
	@Autowired
	public void setDynamicReportServiceImpl(
			@Qualifier("dynamicReportService") final IDynamicReportService dynamicReportServiceImpl) {
		this.dynamicReportServiceImpl = dynamicReportServiceImpl;
	}

	/**
	 * @param messageSource the messageSource to set
	 */
	@Autowired
	public void setMessageSource(@Qualifier("messageSource") final MessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
