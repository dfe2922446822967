/*
 * Serves the users report, narrowed by a user name filter (FILTER-1) and a checkbox (CHECKBOX-1,
 * bound as showHomeDirs), as an HTML page or a PDF or CSV download. The GET handler supplies an
 * initial model with the checkbox checked and no report HTML, and leaves downloads to
 * handleDownload. The POST handler builds the report HTML from the two submitted fields. The PDF
 * and CSV overrides read the same two fields straight from the request, so download requests must
 * carry them as well.
 */
package com.dravanix.webui.controller.reports;

import com.dravanix.server.util.ReportUtil;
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
 * Displays the users report.
 */
@Controller
@RequestMapping("webui/reports/usersReport*")
public class UsersReportController extends AbstractReportController {

	/**
	 * Message Source that will be injected via setter-method.
	 */
	private MessageSource messageSource;

	/**
	 * Dynamic report service, the necessary class to create the report.
	 */
	private IDynamicReportService dynamicReportServiceImpl;

	@Override
	protected void createPdfContent(final HttpServletRequest request, final Locale locale, final OutputStream os) {
		// FILTER-1 is trimmed with no null check, so it must be present on the request.
		// Boolean.valueOf turns CHECKBOX-1 into true only for "true" in any letter case, so a
		// missing or other value becomes false.
		dynamicReportServiceImpl.createUsersReportPDF(request.getParameter("FILTER-1").trim(), locale, Boolean.valueOf(request.getParameter("CHECKBOX-1")), os);
	}

	@Override
	protected void createCSVContent(final HttpServletRequest request, final Locale locale, final OutputStream os) {
		// Reads the request exactly as the PDF variant does, so both must be changed together if
		// the parameter names change.
		dynamicReportServiceImpl.createUsersReportCSV(request.getParameter("FILTER-1").trim(), locale, Boolean.valueOf(request.getParameter("CHECKBOX-1")), os);
	}

	@Override
	protected String getFilenamePrefix(final Locale locale) {
		/* Load filename prefix using message-source */
		final String filename = messageSource.getMessage("reports.global.users", null, locale);
		return filename;
	}

	@GetMapping
	public ModelAndView handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response,
			@RequestParam(value = "download", required = false) final String downloadParam, final Locale locale)
			throws IOException {
		
		// checkbox1 carries the literal checked so the box starts selected, and firstLoad is true
		// to mark the initial page, which is built without any report HTML.
		return handleDownload(request, response, downloadParam, locale, Map.of("firstLoad", Boolean.valueOf(true),
																				"checkbox1", "checked",
																				"columnMetaData", UsersReportMetaDataUtilImpl.createColumnMetadata()));
	}

	/**
	 * defaultValue "" turns an absent filter into an empty string, so the trim() below never meets
	 * null; CHECKBOX-1 has no default and arrives as null when the field is not sent.
	 */
	@PostMapping
	public ModelAndView handleRequestInternalPost(@RequestParam(value = "FILTER-1", required = false, defaultValue = "") final String userFilter,
			@RequestParam(value="CHECKBOX-1", required = false) final Boolean showHomeDirs,
			final Locale locale) {

		/* Generate HTML for Report */
		final String reportInHtml = dynamicReportServiceImpl.createUsersReportHTML(userFilter.trim(), locale, showHomeDirs);

		// Map.of throws on null values, so every entry, including the converted checkbox value,
		// must be non-null; userFilter is stored untrimmed, exactly as it was submitted.
		final Map controllersViewParams = Map.of("columnMetaData", UsersReportMetaDataUtilImpl.createColumnMetadata(),
												"firstLoad", Boolean.valueOf(false),
												"checkbox1", ReportUtil.convertToHtmlSyntaxOfCeckbox(showHomeDirs),
												"userFilter", userFilter,
												"reportInHtml", reportInHtml);

		return new DRAVANIXModelAndView(this, "items", controllersViewParams);
	}

	/**
	 * Sets the dynamic report service implementation, which is needed to create the report.
	 * @param dynamicReportServiceImpl
	 */
	@Autowired
	public void setDynamicReportServiceImpl(final IDynamicReportService dynamicReportServiceImpl) {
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
