/*
 * Serves the user activity report under the admin path. The report takes no filter or date input:
 * each path asks the dynamic report service for the same report as HTML, PDF or CSV, varied only
 * by locale. The GET handler always builds the HTML and passes it, along with the users report
 * column metadata, to handleDownload. POST renders the HTML into the items view, and the message
 * source supplies the localized download filename.
 */
package com.dravanix.webui.controller.reports;

import com.dravanix.service.IDynamicReportService;
import com.dravanix.webui.controller.DRAVANIXModelAndView;
import com.dravanix.webui.reportmetadata.UsersReportMetaDataUtilImpl;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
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
 * Displays the user activity report.
 */
@Controller
@RequestMapping("webui/admin/reports/userActivityReport*")
public class UserActivityReportController extends AbstractReportController {
	/* Injected Members */
	@Autowired
	@Qualifier("messageSource")
	private MessageSource messageSource;

	/**
	 * Injected by type without a qualifier, unlike messageSource above.
	 */
	@Autowired
	private IDynamicReportService dynamicReportServiceImpl;

	@Override
	protected void createPdfContent(final HttpServletRequest request, final Locale locale, final OutputStream os) {
		// The request is not consulted, because this report depends only on the locale.
		dynamicReportServiceImpl.createUserActivityReportPDF(locale, os);
	}

	@Override
	protected void createCSVContent(final HttpServletRequest request, final Locale locale, final OutputStream os) {
		dynamicReportServiceImpl.createUserActivityReportCSV(locale, os);
	}

	@Override
	protected String getFilenamePrefix(final Locale locale) {
		/* Load filename prefix using message-source */
		final String filename = messageSource.getMessage("report.user.activity.heading", null, locale);
		return filename;
	}

	@GetMapping
	public ModelAndView handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response,
			@RequestParam(value = "download", required = false) final String downloadParam, final Locale locale)
			throws IOException {

		// The HTML is built before the download parameter is looked at, so it is produced on every
		// GET, download or not.
		final String reportHtml = dynamicReportServiceImpl.createUserActivityReportHTML(locale);

		// The column metadata comes from UsersReportMetaDataUtilImpl, the same source the users
		// report uses; the choice between page and download is left entirely to handleDownload.
		return handleDownload(request, response, downloadParam, locale, Map.of("columnMetaData", UsersReportMetaDataUtilImpl.createColumnMetadata(), "reportInHtml", reportHtml));
	}

	@PostMapping
	public ModelAndView handleRequestInternalPost(final Locale locale) {
		/* Generate HTML for Report */
		final String reportInHtml = dynamicReportServiceImpl.createUserActivityReportHTML(locale);

		final Map<String, Object> controllersViewParams = Map.of("reportInHtml", reportInHtml);
		return new DRAVANIXModelAndView(this, "items", controllersViewParams);
	}

}
