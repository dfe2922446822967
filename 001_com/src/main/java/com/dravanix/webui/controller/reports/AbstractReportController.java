/*
 * Base for report controllers that either render a report page or stream the report as a PDF or
 * CSV attachment. A subclass GET handler builds a model and passes it to handleDownload, which
 * chooses the path from the download parameter. Subclasses supply the filename prefix and the
 * content writers, and the shared keys below carry sort and date values from their model into the
 * CSV path.
 */
package com.dravanix.webui.controller.reports;

import com.dravanix.server.util.ReportUtil;
import com.dravanix.service.IReportColumnMetadata;
import com.dravanix.webui.controller.DRAVANIXModelAndView;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.springframework.web.servlet.ModelAndView;

@Log4j2
public abstract class AbstractReportController {
    /**
     * Model keys read by handleDownload. When either sort key holds a value, the CSV path takes
     * the sorting overload and unboxes START_DATE and END_DATE, so those entries must then hold
     * Long values.
     */
    protected static final String USER_COLUMN_FOR_SORTING = "userColumnForSorting";
    protected static final String IS_USER_SORTING_ASCENDING = "isUserSortingAscending";
    protected static final String START_DATE = "startDate";
    protected static final String END_DATE = "endDate";


    protected abstract void createPdfContent(HttpServletRequest request, Locale locale, OutputStream os);

    protected abstract void createCSVContent(HttpServletRequest request, Locale locale, OutputStream os);

    /**
     * Does nothing here, so the CSV body stays empty. A subclass whose model sets either sort key
     * must override it.
     */
    protected void createCSVContent(HttpServletRequest request, Locale locale, OutputStream os,
                                    IReportColumnMetadata columnForSorting,
                                    boolean ascending, long startDate, long endDate) {

    }

    /**
     * The headers must be set before the subclass writes to the output stream, because a committed
     * servlet response can no longer change them. The filename is the localized prefix, then the
     * current date text from ReportUtil, then the suffix.
     */
    protected void prepareDownload(HttpServletResponse response, Locale locale, String contentType, String suffix) {
        response.setContentType(contentType);
        String currentDate = ReportUtil.getCurrentDate(locale);
        String fileName = replaceUnderscore(getFilenamePrefix(locale) + currentDate + suffix);
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        logDownload(fileName);
    }

    /**
     * Each run of whitespace becomes one underscore, so "Monthly  Report .csv" becomes
     * "Monthly_Report_.csv".
     */
    private String replaceUnderscore(String fileName) {
        return fileName.replaceAll("\\s+", "_");
    }

    protected abstract String getFilenamePrefix(Locale locale);

    protected ModelAndView handleDownload(HttpServletRequest request, HttpServletResponse response,
                                          String downloadParam, Locale locale, Map<String, Object> model) throws IOException {

        // A missing value renders the page. Both download types and any other value return null,
        // so an unknown value such as "xls" writes nothing and renders no view.
        if (downloadParam == null) {
            return new DRAVANIXModelAndView(this, "items", model);
        } else if ("pdf".equals(downloadParam)) {
            prepareDownload(response, locale, "application/pdf", ".pdf");

            createPdfContent(request, locale, response.getOutputStream());
        } else if ("csv".equals(downloadParam)) {

            prepareDownload(response, locale, "text/csv", ".csv");

            IReportColumnMetadata columnForSorting = (IReportColumnMetadata) model.get(USER_COLUMN_FOR_SORTING);
            Boolean isUserSortingAscending = (Boolean) model.get(IS_USER_SORTING_ASCENDING);

            // The plain overload runs only when both sort keys are absent. A model with just one
            // of them still goes to the sorting overload.
            if (columnForSorting == null && isUserSortingAscending == null) {
                createCSVContent(request, locale, response.getOutputStream());
            } else {
                long startDate = (long) model.get(START_DATE);
                long endDate = (long) model.get(END_DATE);
                createCSVContent(request, locale, response.getOutputStream(), columnForSorting, isUserSortingAscending, startDate, endDate);
            }
        }
        return null;
    }


    private void logDownload(String filename) {
        log.debug("Providing report: {}", filename);
    }

    /**
     * The parameter is read as seconds. Long.parseLong throws NumberFormatException when the
     * parameter is missing or is not a number.
     */
    protected long getDate(HttpServletRequest request, String paramName) {
        return convertDate(Long.parseLong(request.getParameter(paramName)));
    }

    /**
     * For example, 90 seconds becomes 90000 milliseconds.
     */
    protected long convertDate(long timestamp) {
        //used for converting second to milliseconds
        return timestamp * 1000L;
    }
}
