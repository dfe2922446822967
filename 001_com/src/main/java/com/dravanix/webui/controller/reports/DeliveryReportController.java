/*
 * Serves the delivery report, filtered by user emails and a date range. GET renders the first-load
 * form with zero dates. For download=pdf or csv, GET instead lets handleDownload set the headers
 * and then calls a writer that reads FILTER-1, STARTDATE, ENDDATE, SORTING-ORDER and
 * COLUMN-TO-BE-SORTED from the request. POST converts the posted dates from seconds to
 * milliseconds, splits the email list and renders the HTML report with the inputs echoed into the
 * model.
 */
package com.dravanix.webui.controller.reports;

import com.dravanix.service.IDynamicReportService;
import com.dravanix.webui.controller.DRAVANIXModelAndView;
import com.dravanix.webui.reportmetadata.DeliveryReportMetaDataUtilImpl;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.OutputStream;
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
@RequestMapping("webui/reports/deliveryReport*")
public class DeliveryReportController
        extends AbstractReportController
{
    @Autowired
    @Qualifier("messageSource")
    private MessageSource messageSource;

    @Autowired
    private IDynamicReportService dynamicReportServiceImpl;

    /**
     * The input must be non-null and trimmed. An empty string gives an empty list. The regex also
     * strips whitespace around each separator, so "a@x ; b@x" gives [a@x, b@x], and split drops
     * trailing empty entries. The list is fixed-size and backed by the split array.
     */
    private List<String> convertUserEmailStringToList(String usersToBeReported)
    {
        if(usersToBeReported.isEmpty())
        {
            return Collections.emptyList();
        }
        else
        {
            String[] splitResult = usersToBeReported.split("\\s*;\\s*");
            List<String> resultList = Arrays.asList(splitResult);
            return resultList;
        }
    }

    @Override
    protected void createPdfContent(HttpServletRequest request, Locale locale, OutputStream os)
    {
        // FILTER-1 is trimmed and split the same way as the POST input. The dates go through
        // getDate, which reads them as seconds and throws NumberFormatException when they are
        // absent.
        this.dynamicReportServiceImpl.createDeliveryReportPDF(convertUserEmailStringToList(request.getParameter("FILTER-1").trim()), getDate(request, "STARTDATE"), getDate(request, "ENDDATE"), locale,
                request.getParameter("SORTING-ORDER"),
                request.getParameter("COLUMN-TO-BE-SORTED"), os);
    }

    @Override
    protected void createCSVContent(HttpServletRequest request, Locale locale, OutputStream os)
    {
        this.dynamicReportServiceImpl.createDeliveryReportCSV(convertUserEmailStringToList(request.getParameter("FILTER-1").trim()), getDate(request, "STARTDATE"), getDate(request, "ENDDATE"), locale,
                request.getParameter("SORTING-ORDER"),
                request.getParameter("COLUMN-TO-BE-SORTED"), os);
    }

    @Override
    protected String getFilenamePrefix(Locale locale)
    {
        return this.messageSource.getMessage("reports.global.delivery", null, locale);
    }


    @GetMapping
    public ModelAndView handleRequestInternal(
            HttpServletRequest request,
            HttpServletResponse response,
            @RequestParam(value = "download", required = false) String downloadParam,
            Locale locale) throws IOException
    {
        // This model has no sort keys, so a CSV download goes through the plain writer above.
        return handleDownload(request, response, downloadParam, locale, Map.of(
                "firstLoad", true
                , START_DATE, 0
                , END_DATE, 0L
                , "columnMetaData", DeliveryReportMetaDataUtilImpl.createColumnMetadata()
        ));
    }

    @PostMapping
    public ModelAndView handleRequestInternalPost(
            @RequestParam(value = "STARTDATE", required = false) Long startDate,
            @RequestParam(value = "ENDDATE", required = false) Long endDate,
            @RequestParam(value = "FILTER-1", required = false, defaultValue = "") String usersToBeReported,
            Locale locale
    )
    {
        // A posted 86400 becomes 86400000 milliseconds.
        Long startTimestamp = convertDate(startDate);
        Long endTimestamp = convertDate(endDate);

        // A missing FILTER-1 defaults to an empty string. The raw input, not the trimmed copy, goes into the model.
        List<String> userEmails = convertUserEmailStringToList(usersToBeReported.trim());

        String reportHtml = this.dynamicReportServiceImpl.createDeliveryReportHTML(userEmails, startTimestamp, endTimestamp, locale);

        // Map.of rejects null values, so the report HTML and both dates must be non-null here.
        // userEmails keeps the raw posted text for the form.
        Map<String, Object> model = Map.of(
                "columnMetaData", DeliveryReportMetaDataUtilImpl.createColumnMetadata()
                , "firstLoad", false
                , "userEmails", usersToBeReported
                , "reportInHtml", reportHtml
                , START_DATE, startTimestamp
                , END_DATE, endTimestamp
        );

        return new DRAVANIXModelAndView(this, "items", model);
    }
}
