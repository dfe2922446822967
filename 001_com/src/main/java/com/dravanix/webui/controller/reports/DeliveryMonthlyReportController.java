/*
 * Serves the monthly delivery report over a date range with a chosen sort order and column. GET
 * renders a first-load form. For download=pdf or csv, GET instead streams the report after
 * handleDownload sets the headers, and the writers read STARTDATE, ENDDATE, SORTING-ORDER and
 * COLUMN-TO-BE-SORTED straight from the request. POST builds the HTML report for the posted range
 * and filters and returns it with the inputs echoed back. Dates come in as seconds and go to the
 * service in milliseconds.
 */
package com.dravanix.webui.controller.reports;

import com.dravanix.service.IDynamicReportService;
import com.dravanix.webui.controller.DRAVANIXModelAndView;
import com.dravanix.webui.reportmetadata.DeliveryMonthlyReportMetaDataUtilImpl;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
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

@Controller
@RequestMapping("webui/reports/deliveryMonthlyReport*")
public class DeliveryMonthlyReportController
        extends AbstractReportController {

    @Autowired
    @Qualifier("messageSource")
    private MessageSource messageSource;

    @Autowired
    private IDynamicReportService dynamicReportServiceImpl;

    /**
     * getDate parses both date parameters as seconds, so a download request without them fails
     * with NumberFormatException. The two sort values are passed on as raw strings, which may be
     * null.
     */
    @Override
    protected void createPdfContent(HttpServletRequest request, Locale locale, OutputStream os) {
        this.dynamicReportServiceImpl.createDeliveryMonthlyReportPDF(getDate(request, "STARTDATE"), getDate(request, "ENDDATE"), locale,
                request.getParameter("SORTING-ORDER"),
                request.getParameter("COLUMN-TO-BE-SORTED"), os);
    }

    @Override
    protected void createCSVContent(HttpServletRequest request, Locale locale, OutputStream os) {
        this.dynamicReportServiceImpl.createDeliveryMonthlyReportCSV(getDate(request, "STARTDATE"), getDate(request, "ENDDATE"), locale,
                request.getParameter("SORTING-ORDER"),
                request.getParameter("COLUMN-TO-BE-SORTED"), os);
    }

    @Override
    protected String getFilenamePrefix(Locale locale) {
        return this.messageSource.getMessage("reports.global.deliveryMonthly", null, locale);
    }


    @GetMapping
    public ModelAndView handleRequestInternal(
            HttpServletRequest request,
            HttpServletResponse response,
            @RequestParam(value = "download", required = false) String downloadParam,
            Locale locale) throws IOException {
        // This model has no sort keys, so a CSV download takes the plain writer. Both dates start
        // at 0 for the first load.
        Map<String, Object> map = new HashMap<>();
        map.put("firstLoad", true);
        map.put(START_DATE, 0L);
        map.put(END_DATE, 0L);
        map.put("columnMetaData", DeliveryMonthlyReportMetaDataUtilImpl.createColumnMetadata());
        map.put("directionFilter", this.messageSource.getMessage("report.buttonOrder.jsp", null, locale));
        map.put("criteriaFilter", this.messageSource.getMessage("report.buttonSortBy.jsp", null, locale));
        // The localized labels keep a fixed order: ascending first, then descending.
        ArrayList<String> filterDirection =
                new ArrayList<>();
        filterDirection.add(this.messageSource.getMessage("report.fileAscending.jsp", null, locale));
        filterDirection.add(this.messageSource.getMessage("report.fileDescending.jsp", null, locale));
        map.put("filterDirection", filterDirection);
        return handleDownload(request, response, downloadParam, locale, map);
    }

    @PostMapping
    public ModelAndView handleRequestInternalPost(
            @RequestParam(value = "STARTDATE", required = false) Long startDate,
            @RequestParam(value = "ENDDATE", required = false) Long endDate,
            @RequestParam(value = "SORTING-ORDER", required = false) String directionFilter,
            @RequestParam(value = "COLUMN-TO-BE-SORTED", required = false) String criteriaFilter,
            Locale locale
    ) {
        // Seconds become milliseconds, so 3600 becomes 3600000.
        Long startTimestamp = convertDate(startDate);
        Long endTimestamp = convertDate(endDate);
        String reportHtml = this.dynamicReportServiceImpl.createDeliveryMonthlyReportHTML(startTimestamp, endTimestamp, locale, directionFilter, criteriaFilter);
        // A HashMap accepts null values, so missing filters are stored as null instead of being
        // rejected.
        Map<String, Object> map = new HashMap<>();
        map.put("columnMetaData", DeliveryMonthlyReportMetaDataUtilImpl.createColumnMetadata());
        ArrayList<String> filterDirection =
                new ArrayList<>();
        filterDirection.add(this.messageSource.getMessage("report.fileAscending.jsp", null, locale));
        filterDirection.add(this.messageSource.getMessage("report.fileDescending.jsp", null, locale));
        map.put("filterDirection", filterDirection);

        // The keys match the GET model plus reportInHtml. Under directionFilter and
        // criteriaFilter, the posted values replace the localized labels.
        map.put("firstLoad", false);
        map.put("reportInHtml", reportHtml);
        map.put(START_DATE, startTimestamp);
        map.put(END_DATE, endTimestamp);
        map.put("directionFilter", directionFilter);
        map.put("criteriaFilter", criteriaFilter);
        return new DRAVANIXModelAndView(this, "items", map);
    }
}
