/*
 * Turns a cached report into HTML, PDF or CSV output through DynamicReports. The export paths
 * follow one order: translate column names and sort the report, fill the subclass's template with
 * locale and page data, create the data source, then build the Jasper report from the column
 * metadata and render it. Subclasses supply the data source, column metadata, template and report
 * creation. They may also override hooks for sums, grouping, page format and row counts. The
 * template's header and footer are mutable state shared between calls, so they must be filled
 * immediately before prepareJasperReport reads them.
 */
package com.dravanix.server.manager.report.generic;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import com.dravanix.secumails.domain.protocol.model.CreateDownloadProtocolReportData;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.persistence.delivery.IDeliveryRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.node.IShareRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.util.ReportUtil;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.IAbstractReportManager;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.service.IReportColumnMetadata;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.jasper.builder.export.JasperHtmlExporterBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;

import org.apache.commons.lang3.time.FastDateFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@Log4j2
public abstract class AbstractReportManager implements IAbstractReportManager {

    protected IDeliveryRepository deliveryRepository;

    protected IShareRepository shareRepository;

    protected IFileNodeRepository fileNodeRepository;

    protected IUserRepository userRepository;

    protected IShareManager shareManager;

    protected CreateDownloadProtocolReportData createDownloadProtocolReportData;

    /**
     * Filled from the dravanix.layout.css.color.tableRow property; the setter below can replace it
     * afterwards.
     */
    @Getter
    @Value("${dravanix.layout.css.color.tableRow}")
    protected String evenTableRowColour;

    @Autowired
    @Qualifier("messageSource")
    protected MessageSource messageSource;

    /**
     * Charset name "UTF-8", passed to the HTML exporter so the written HTML and its declared
     * encoding agree.
     */
    private static final String HTML_CHARACTER_ENCODING = StandardCharsets.UTF_8.name();

    /**
     * Hook for subclasses that attach sums to a column. Returning true stops prepareJasperReport
     * from adding the column itself, so an override that returns true must add the column or it
     * disappears from the report. The default returns false.
     */
    protected boolean addSumsToColumns(JasperReportBuilder jasperReportBuilder,
                                       TextColumnBuilder<?> currentColumn,
                                       List<TextColumnBuilder<?>> columnList,
                                       DynamicReportColumnDefinitionMetaData userColumn,
                                       CachedReportObject report) {
        return false;
    }

    protected abstract JRDataSource createDataSource(ICachedReportObject report);

    @Autowired
    public void setCreateDownloadProtocolReportData(final CreateDownloadProtocolReportData createDownloadProtocolReportData) {
        this.createDownloadProtocolReportData = createDownloadProtocolReportData;
    }

    @Autowired
    public void setDeliveryRepository(final IDeliveryRepository deliveryRepository) {
        this.deliveryRepository = deliveryRepository;
    }

    public void setEvenTableRowColour(String evenTableRowColour) {
        this.evenTableRowColour = evenTableRowColour;
    }


    @Autowired
    public void setFileNodeRepository(final IFileNodeRepository fileNodeRepository) {
        this.fileNodeRepository = fileNodeRepository;
    }

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    @Autowired
    public void setShareManager(@Qualifier("shareManager") IShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Autowired
    public void setShareRepository(final IShareRepository shareRepository) {
        this.shareRepository = shareRepository;
    }

    @Autowired
    public void setUserRepository(final IUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    /**
     * Translates the column names using getMetaData() and only then sorts the report; every export
     * path except the paginated CSV one calls this first.
     */
    private void sortReport(final ICachedReportObject report) {
        translateColumnNames(report);
        report.sort();
    }

    @Override
    public String createHTMLReport(final ICachedReportObject report) {
        // Sort errors propagate from here, unlike in the PDF and CSV paths, which log them and go
        // on.
        sortReport(report);

        // The data source is created before the availability check, so createDataSource runs even
        // when the method then returns an empty string.
        final JRDataSource source = createDataSource(report);

        if (!report.isDataAvailable()) {
            return "";
        }
        final StringWriter outputWriterHTML = new StringWriter();

        // Writes the HTML into the in-memory writer and keeps images out of a separate directory,
        // so the returned string is the whole result.
        JasperHtmlExporterBuilder htmlExporterBuilder = export.htmlExporter(outputWriterHTML)
                .setCharacterEncoding(HTML_CHARACTER_ENCODING)
                .setOutputImagesToDir(false);
        try {
            // Must come before prepareJasperReport, which reads the header and footer components
            // from the template.
            setDataInReportTemplate(report);
            prepareJasperReport(source, report).toHtml(htmlExporterBuilder);
        } catch (final DRException e) {
            // Logged and rethrown, so the caller does not receive partial HTML as a result.
            log.error("Error creating Html Report ", e);
            throw new IllegalStateException("Error creating Html Report", e);
        }

        // The writer content goes through ReportUtil's landscape HTML helper instead of being
        // returned as written.
        return outputWriterToStringHtml(outputWriterHTML);
    }

    /**
     * A sorting failure is logged, and the report is produced in its current order.
     */
    public void createPDFReport(final CachedReportObject report, final OutputStream parent) {
        // Any exception from translating or sorting is swallowed with a warning, and the PDF is
        // rendered in the report's existing order.
        try {
            sortReport(report);
        } catch (Exception e) {
            log.warn("Can not sort pdf report");
        }
        setDataInReportTemplate(report);
        ReportUtil.createPDFFromJasperReport(prepareJasperReport(createDataSource(report), report), parent);
    }

    /**
     * Synchronized on the manager, so two CSV exports through the same instance run one after the
     * other; the PDF and HTML paths take no such lock.
     */
    public synchronized void createCSVReport(final ICachedReportObject report, final OutputStream os) {
        try {
            sortReport(report);
        } catch (Exception e) {
            log.warn("Can not sort csv report");
        }
        setDataInReportTemplate(report);
        ReportUtil.createCSVFromJasperReport(prepareJasperReport(createDataSource(report), report),
                os);
    }

    /**
     * Does no sorting and uses the four-argument template call, so the footer always shows page 1
     * of 1 and the header has no date-range text.
     */
    public final void createCSVOfPaginatedReport(final ICachedReportObject report, final OutputStream os) {
        setDataInCSVReportTemplate(report);
        ReportUtil.createCSVFromJasperReport(prepareJasperReport(createDataSource(report), report),
                os);
    }

    public abstract ICachedReportObject createReport(final ReportRequestTransferObject reportRequestTransferObject);

    protected abstract List<DynamicReportColumnDefinitionMetaData> getMetaData();

    /**
     * Returns the report template used by this report manager.
     */
    protected abstract AbstractDynamicReportTemplate getReportTemplate();

    /**
     * Subclasses can return a preconfigured builder; prepareJasperReport then applies margin,
     * template, columns, title, footer and data source on top of it.
     */
    protected JasperReportBuilder initReportBuilder() {
        return new JasperReportBuilder();
    }

    protected String outputWriterToStringHtml(final Writer outputWriterHTML) {
        return ReportUtil.outputWriterToStringHtmlLandscape(outputWriterHTML);
    }

    protected JasperReportBuilder prepareJasperReport(final JRDataSource dataSource,
                                                      final ICachedReportObject report) {
        // Short date-time pattern for the request locale, applied to every date column. The cast
        // means the report passed in must be a CachedReportObject.
        String datePattern = FastDateFormat.getDateTimeInstance
                (FastDateFormat.SHORT, FastDateFormat.SHORT,
                        ((CachedReportObject) report).getReportRequestTransferObject().getLocale())
                .getPattern();
        final JasperReportBuilder builder = initReportBuilder();
        // Some predefined settings
        builder
                .setPageMargin(margin(30))
                // get report template, which depends on reportManager
                .setTemplate(getReportTemplate().getReportTemplateBuilder())
                .setDetailEvenRowStyle(getReportTemplate().getEvenstyle());
        List<TextColumnBuilder<?>> columnList = new ArrayList<>();
        for (DynamicReportColumnDefinitionMetaData column : getMetaData()) {
            TextColumnBuilder<?> currentColumn;

            // Date columns are found by comparing the data type's class with that of
            // DynamicReports' date type. They always get the configured minimum width and the
            // locale pattern.
            if (column.getDataType().getClass().isAssignableFrom(type.dateType().getClass())) {
                currentColumn =
                        col
                                .column(messageSource.getMessage(column.getMessageCode(), null,
                                        ((CachedReportObject) report).getReportRequestTransferObject().getLocale()
                                ), column.getField(), column.getDataType())
                                .setMinWidth(column.getColumnWidth()).setPattern(datePattern)
                                .setHorizontalTextAlignment(column.getHorizontalTextAlignment());
            } else {
                currentColumn =
                        col.column(
                                messageSource
                                        .getMessage(column.getMessageCode(), null,
                                                ((CachedReportObject) report).getReportRequestTransferObject().getLocale()
                                        ), column.getField(), column.getDataType())
                                .setHorizontalTextAlignment(column.getHorizontalTextAlignment());
                // Non-date columns get a minimum width only when a positive width is configured; 0
                // or less leaves the width to the layout.
                if (column.getColumnWidth() > 0) {
                    currentColumn.setMinWidth(column.getColumnWidth());
                }
            }
            // The column is added only if the sum hook did not take it over; columnList holds the
            // columns added so far and is handed to the hook for each later column.
            if (currentColumn != null && !addSumsToColumns(builder, currentColumn, columnList, column, ((CachedReportObject) report))) {
                columnList.add(currentColumn);
                builder.addColumn(currentColumn);
            }
        }
        // Title
        builder.title(cmp.horizontalList().add(getReportTemplate().getDynamicReportComponent()))
                // Footer
                .pageFooter(getReportTemplate().getFooterComponent());
        // Data
        builder.setDataSource(dataSource);

        /* Custom group setting is overridden by some subclasses */
        var formattedJasperReportBuilder = setPageFormat(builder);
        // setCustomGroup returns null by default; requireNonNullElse then returns the
        // page-formatted builder unchanged.
        var customJasperReportBuilder = setCustomGroup(formattedJasperReportBuilder);
        return Objects.requireNonNullElse(customJasperReportBuilder, formattedJasperReportBuilder);
    }

    protected JasperReportBuilder setCustomGroup(JasperReportBuilder jasperReportBuilder) {
        return null;
    }

    /**
     * The dates feed only the page count. Null is passed as both dates to the template, so the
     * header never shows the date-range text. With 120 rows and the default page size of 50, the
     * footer reads "<current page> of 3".
     */
    protected void setDataInReportTemplate(ICachedReportObject report) {
        long startDate = ((CachedReportObject) report).getReportRequestTransferObject().getStartDate();
        long endDate = ((CachedReportObject) report).getReportRequestTransferObject().getEndDate();
        getReportTemplate().setDataInReportTemplate(null, null, ((CachedReportObject) report).getReportRequestTransferObject().getLocale(),
                getReportRowCount(), report.getCurrentPage(), getReportTotalPageCount(startDate, endDate));
    }

    protected void setDataInCSVReportTemplate(ICachedReportObject report) {
        getReportTemplate().setDataInReportTemplate(null, null, ((CachedReportObject) report).getReportRequestTransferObject().getLocale(),
                getReportRowCount());
    }

    protected final void translateColumnNames(final ICachedReportObject report) {
        ((CachedReportObject) report).getReportRequestTransferObject().translateColumnNames(getMetaData());
    }

    /**
     * Default format is A4 landscape; subclasses override this hook to return a builder with
     * another format.
     */
    protected JasperReportBuilder setPageFormat(JasperReportBuilder jasperReportBuilder) {
        return jasperReportBuilder.setPageFormat(PageType.A4, PageOrientation.LANDSCAPE);
    }

    @Override
    public int getReportRowCount() {
        return 0;
    }

    public int getReportRowCountByDateRange(ReportDateRangeFilters reportDateRangeFilters) {
        return 0;
    }

    @Override
    public int getDefaultPageSize() {
        return 50;
    }

    @Override
    public int getReportTotalPageCount(long startDate, long endDate) {
        // Rounds rows divided by page size upward: 120 rows with a page size of 50 gives 2.4,
        // which becomes 3. This default ignores both dates.
        return (int) Math.ceil((double) getReportRowCount() / getDefaultPageSize());
    }

    public ReportRequestTransferObject createReportRequestTransferObject(Locale locale, Pageable pageable,
                                                                         boolean isFullReport,
                                                                         IReportColumnMetadata columnToSort,
                                                                         boolean isSortAscending,
                                                                         long startTime, long endTime) {
        // Sort is built from the column's key name. The pageable's own sort is dropped, and only
        // its page number and size are kept.
        Sort sort = isSortAscending ?
                Sort.by(columnToSort.getKeyName()).ascending() : Sort.by(columnToSort.getKeyName()).descending();
        PageRequest pageRequest = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), sort);
        return new ReportRequestTransferObject(null, startTime, endTime,
                "", false,
                "",
                false, locale,
                null,
                null, null, messageSource, "",
                pageRequest, isFullReport);
    }
}
