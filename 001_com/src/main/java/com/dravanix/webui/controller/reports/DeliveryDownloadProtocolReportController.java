/*
 * Serves the delivery download protocol report, filtered by a semicolon-separated list of user
 * emails. GET renders the page with a report built from an empty list. With download=pdf or csv,
 * GET instead lets handleDownload set the headers and then calls the matching writer, which reads
 * FILTER-1 straight from the request. POST builds the HTML report for the posted list and renders
 * the same view with the input kept for the form. The model has no sort or date keys, so CSV
 * downloads use the plain writer.
 */
package com.dravanix.webui.controller.reports;

import com.dravanix.service.IDynamicReportService;
import com.dravanix.webui.controller.DRAVANIXModelAndView;
import com.dravanix.webui.reportmetadata.DeliveryDownloadProtocolReportMetaDataUtilImpl;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

@Controller
@RequestMapping("webui/reports/deliveryDownloadProtocolReport*")
public class DeliveryDownloadProtocolReportController
		extends AbstractReportController
{
	/**
	 * This value goes to the view as "maxItems"; the class itself does not shorten the list.
	 */
	private static final int DISPLAY_ITEMS_MAX_LIMIT = 5000;

	@Autowired
	@Qualifier("messageSource")
	private MessageSource messageSource;

	@Autowired
	private IDynamicReportService dynamicReportServiceImpl;

	/**
	 * The input must be non-null and already trimmed. The entries themselves are not trimmed: "a;
	 * b" gives [a, " b"], "a;;b" keeps an empty middle entry, and split drops trailing empties, so
	 * "a;b;" gives [a, b]. The returned list is unmodifiable.
	 */
	private List<String> convertUserEmailStringToList(String usersToBeReported)
	{
		if (usersToBeReported.isEmpty())
		{
			return Collections.emptyList();
		} else
		{
			String[] splitResult = usersToBeReported.split(";");
			List<String> resultList = Arrays.stream(splitResult).toList();
			return resultList;
		}
	}

	@Override
	protected void createPdfContent(HttpServletRequest request, Locale locale, OutputStream os)
	{
		// Downloads take the filter from the request parameter, not from the model.
		this.dynamicReportServiceImpl.createDeliveryDownloadProtocolReportPDF(convertUserEmailStringToList(request.getParameter("FILTER-1").trim()), locale, os);
	}

	@Override
	protected void createCSVContent(HttpServletRequest request, Locale locale, OutputStream os)
	{
		this.dynamicReportServiceImpl.createDeliveryDownloadProtocolReportCSV(convertUserEmailStringToList(request.getParameter("FILTER-1").trim()), locale, os);
	}

	@Override
	protected String getFilenamePrefix(Locale locale)
	{
		return this.messageSource.getMessage("report.delivery.protocol.download.filename", null, locale);
	}

	@GetMapping
	public ModelAndView handleRequestInternal(
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestParam(value = "download", required = false) String downloadParam,
			Locale locale) throws IOException
	{

		// For downloads the HTML stays empty, because only the stream output is used.
		String reportHtml = "";
		if (downloadParam == null)
		{
			reportHtml = this.dynamicReportServiceImpl.createDeliveryDownloadProtocolReportHTML(new ArrayList<>(), locale);
		}

		// For a download, handleDownload reads only the sort keys from this model, and it has
		// none.
		return handleDownload(request, response, downloadParam, locale, Map.of(
											"columnMetaData", DeliveryDownloadProtocolReportMetaDataUtilImpl.createColumnMetadata()
											, "userEmails", ""
											, "maxItems", DISPLAY_ITEMS_MAX_LIMIT
				                            , "reportInHtml", reportHtml
										 )
		);
	}


	@PostMapping
	public ModelAndView handleRequestInternalPost(
			@RequestParam(value = "FILTER-1", required = false, defaultValue = "") String usersToBeReported
			, Locale locale
	)
	{

		// A missing FILTER-1 defaults to an empty string, so trim() gets a non-null value. The model keeps the
		// untrimmed input under "userEmails".
		List<String> userEmails = convertUserEmailStringToList(usersToBeReported.trim());

		String reportHtml = this.dynamicReportServiceImpl.createDeliveryDownloadProtocolReportHTML(userEmails, locale);

		// This uses the same keys as the GET model, with the posted list replacing the empty
		// defaults.
		Map<String, Object> model = Map.of(
				 "columnMetaData", DeliveryDownloadProtocolReportMetaDataUtilImpl.createColumnMetadata()
				, "userEmails", usersToBeReported
				, "maxItems", DISPLAY_ITEMS_MAX_LIMIT
				, "reportInHtml", reportHtml
		);

		return new DRAVANIXModelAndView(this, "items", model);
	}
}
