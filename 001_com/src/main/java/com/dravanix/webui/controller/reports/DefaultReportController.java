/*
 * Generic report controller whose subclasses plug in sortable columns, a default sort column and
 * direction, and a message key for the filename. GET resolves optional sort and date request
 * values into a model and hands it to handleDownload, which either renders the page or streams a
 * CSV. POST renders one page of the report as HTML through the dynamic report service, using the
 * same sort and date resolution plus page and row totals. Dates arrive in seconds, are kept in
 * milliseconds and become 0 when absent.
 */
package com.dravanix.webui.controller.reports;

import static java.util.Map.entry;

import com.dravanix.server.util.ReportUtil;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.IAbstractReportManager;
import com.dravanix.service.IDynamicReportService;
import com.dravanix.service.IReportColumnMetadata;
import com.dravanix.webui.controller.DRAVANIXModelAndView;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.MessageSource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

public class DefaultReportController extends AbstractReportController {

	/**
	 * Only ASCENDING is compared against the direction key, so any other non-blank key counts as
	 * descending.
	 */
	private static final String SORTING_ASCENDING = "ASCENDING";
	private static final String SORTING_DESCENDING = "DESCENDING";
	private static final String EMPTY = "";
	private final IAbstractReportManager abstractReportManager;
	private final MessageSource messageSource;
	private final IDynamicReportService dynamicReportServiceImpl;

	/**
	 * The report manager is passed unchanged to every service call.
	 */
	public DefaultReportController(
			IDynamicReportService dynamicReportServiceImpl, MessageSource messageSource
			, IAbstractReportManager abstractReportManager
	) {
		this.abstractReportManager = abstractReportManager;
		this.messageSource = messageSource;
		this.dynamicReportServiceImpl = dynamicReportServiceImpl;
	}

	@Override
	protected void createPdfContent(HttpServletRequest request, Locale locale, OutputStream os) {
		throw new UnsupportedOperationException("not implemented yet because it's not yet in scope.");
	}

	@Override
	protected void createCSVContent(HttpServletRequest request, Locale locale, OutputStream os) {
		// The plain overload sends 0 for both dates and uses the subclass's default sort column
		// and direction.
		dynamicReportServiceImpl.createReportCSV(this.abstractReportManager, locale, os, getDefaultColumnToSort(), isDefaultSortingAscending(), 0, 0);
	}

	@Override
	protected void createCSVContent(HttpServletRequest request, Locale locale, OutputStream os,
	                                IReportColumnMetadata columnForSorting,
	                                boolean ascending, long startDate, long endDate) {
		dynamicReportServiceImpl.createReportCSV(this.abstractReportManager, locale, os, columnForSorting, ascending, startDate, endDate);
	}

	/**
	 * The message key comes from the no-argument getFilenamePrefix, which subclasses override.
	 */
	@Override
	protected String getFilenamePrefix(Locale locale) {
		return this.messageSource.getMessage(getFilenamePrefix(), null, locale);
	}

	protected String getFilenamePrefix() {
		return "";
	}

	/**
	 * These are hooks with empty defaults. getSortingColumnsList feeds the "columnMetaData" entry
	 * of both models.
	 */
	protected List<DynamicReportColumnDefinitionMetaData> createColumnMetadata() {
		return List.of();
	}

	protected List<DynamicReportColumnDefinitionMetaData> getSortingColumnsList() {
		return List.of();
	}

	/**
	 * Subclasses must override this method. A request without a sort column, and the plain CSV
	 * overload, fall back to it and would otherwise get IllegalStateException.
	 */
	protected IReportColumnMetadata getDefaultColumnToSort() {
		throw new IllegalStateException("Please override this method in the specific controller");
	}

	/**
	 * Unless overridden, this returns null for any key.
	 */
	protected IReportColumnMetadata getUserColumnToSort(String columnKeyName) {
		return null;
	}

	protected boolean isDefaultSortingAscending() {
		return false;
	}

	/**
	 * The keys are the same strings that the direction key is compared against. The labels are
	 * localized messages passed through ReportUtil.replaceDangerousCharacters.
	 */
	private Map<String, String> getSortingDirections(Locale locale) {
		Map<String, String> map = new HashMap<>();
		map.put("ASCENDING", ReportUtil.replaceDangerousCharacters(messageSource, locale, "report.fileAscending.jsp"));
		map.put("DESCENDING", ReportUtil.replaceDangerousCharacters(messageSource, locale, "report.fileDescending.jsp"));
		return map;
	}

	/**
	 * A blank or missing field means the subclass default, so "  " goes to getDefaultColumnToSort.
	 */
	private IReportColumnMetadata getColumnForSorting(String columnForSortingField) {
		return columnForSortingField != null && !columnForSortingField.isBlank()
				? getUserColumnToSort(columnForSortingField) : getDefaultColumnToSort();
	}

	/**
	 * The second argument counts only when the key is non-blank. Key "DESCENDING" gives false, and
	 * a missing key gives isDefaultSortingAscending().
	 */
	private boolean isSortingAscending(String sortingDirectionKey, boolean userSortedDirection) {
		return sortingDirectionKey != null && !sortingDirectionKey.isBlank() ? userSortedDirection
				: isDefaultSortingAscending();
	}

	@GetMapping
	public ModelAndView handleRequestInternal(
			HttpServletRequest request,
			HttpServletResponse response,
			@RequestParam(value = "download", required = false) String downloadParam,
			@RequestParam(value = "SORTING-DIRECTION-KEY", required = false) String sortingDirectionKey,
			@RequestParam(value = "COLUMN-FOR-SORTING-FIELD", required = false) String columnForSortingField,
			@RequestParam(value = "STARTDATE", required = false) Long startDate,
			@RequestParam(value = "ENDDATE", required = false) Long endDate
			, Locale locale
	) throws IOException {
		// Absent dates become 0. Other dates are converted from seconds to milliseconds.
		Long startTimestamp = getDate(startDate);
		Long endTimestamp = getDate(endDate);

		IReportColumnMetadata columnForSorting = getColumnForSorting(columnForSortingField);
		// The match is exact and case-sensitive, so "ascending" yields false.
		boolean sortingAscending = isSortingAscending(sortingDirectionKey, SORTING_ASCENDING.equals(sortingDirectionKey));

		// Map.ofEntries rejects null values, which is why EMPTY stands in for them.
		// IS_USER_SORTING_ASCENDING is always present, so a CSV download from this model always
		// takes the sorting overload with these dates.
		return handleDownload(request, response, downloadParam, locale, Map.ofEntries(
				entry("firstLoad", true),
				entry("sortingDirections", getSortingDirections(locale)),
				entry("columnMetaData", getSortingColumnsList()),
				entry("sortingDirection", ReportUtil.replaceDangerousCharacters(messageSource, locale, "report.buttonOrder.jsp")),
				entry("columnForSorting", ReportUtil.replaceDangerousCharacters(messageSource, locale, "report.buttonSortBy.jsp")),
				entry("columnForSortingField", columnForSortingField != null ? columnForSortingField : EMPTY),
				entry("sortingDirectionKey", sortingDirectionKey != null ? sortingDirectionKey : EMPTY),
				entry(USER_COLUMN_FOR_SORTING, columnForSorting != null ? columnForSorting : EMPTY),
				entry(IS_USER_SORTING_ASCENDING, sortingAscending),
				entry(START_DATE, startTimestamp),
				entry(END_DATE, endTimestamp)));
	}

	@PostMapping
	public ModelAndView handleRequestInternalPost(
			@RequestParam(value = "PAGENUMBER", required = false, defaultValue = "1") int pageNumber,
			@RequestParam(value = "SORTING-ORDER", required = false) String sortingDirection,
			@RequestParam(value = "SORTING-DIRECTION-KEY", required = false) String sortingDirectionKey,
			@RequestParam(value = "COLUMN-TO-BE-SORTED", required = false) String columnForSorting,
			@RequestParam(value = "COLUMN-FOR-SORTING-FIELD", required = false) String columnForSortingField,
			@RequestParam(value = "STARTDATE", required = false) Long startDate,
			@RequestParam(value = "ENDDATE", required = false) Long endDate,
			Locale locale
	) {
		Long startTimestamp = getDate(startDate);
		Long endTimestamp = getDate(endDate);
		IReportColumnMetadata columnForSortingMetadata = getColumnForSorting(columnForSortingField);
		boolean sortingAscending = isSortingAscending(sortingDirectionKey, SORTING_ASCENDING.equals(sortingDirectionKey));
		// PAGENUMBER is 1-based in the request and 0-based for the service, so the default of 1
		// asks for page 0.
		String reportHtml = dynamicReportServiceImpl.createReportHTML(this.abstractReportManager, locale, pageNumber - 1, columnForSortingMetadata, sortingAscending, startTimestamp, endTimestamp);
		int reportRowCount = dynamicReportServiceImpl.getReportRowCount(this.abstractReportManager);
		// The page count uses the same date range as the HTML page.
		int reportTotalPageCount = dynamicReportServiceImpl.getReportTotalPageCount(this.abstractReportManager, startTimestamp, endTimestamp);


		// Unlike the GET model, sortingDirection and columnForSorting echo the request values here
		// instead of the localized button texts.
		Map<String, Object> map = Map.ofEntries(
				entry("firstLoad", false),
				entry("sortingDirections", getSortingDirections(locale)),
				entry("columnMetaData", getSortingColumnsList()),
				entry("sortingDirection", sortingDirection != null ? sortingDirection : EMPTY),
				entry("sortingDirectionKey", sortingDirectionKey != null ? sortingDirectionKey : EMPTY),
				entry("columnForSorting", columnForSorting != null ? columnForSorting : EMPTY),
				entry("columnForSortingField", columnForSortingField != null ? columnForSortingField : EMPTY),
				entry("reportInHtml", reportHtml),
				entry("currentPage", pageNumber),
				entry("totalPages", reportTotalPageCount),
				entry("totalItems", reportRowCount),
				entry(START_DATE, startTimestamp),
				entry(END_DATE, endTimestamp)
		);

		return new DRAVANIXModelAndView(this, "items", map);
	}

	/**
	 * Null maps to 0, so the models and service calls always get a number. For example, 60 becomes
	 * 60000.
	 */
	@NotNull
	protected Long getDate(Long date) {
		if (date != null) {
			return convertDate(date);
		}
		return 0L;
	}
}
