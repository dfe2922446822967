package com.dravanix.server.util;

import com.dravanix.model.IDeliveryReport;
import com.dravanix.model.INode;
import com.dravanix.server.manager.report.generic.TimePeriod;
import com.dravanix.server.model.FileNode;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.util.Assert;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.SecurityUtil;

import jakarta.validation.constraints.NotNull;

import java.io.OutputStream;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;
import lombok.extern.log4j.Log4j2;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.jasper.builder.export.Exporters;
import net.sf.dynamicreports.jasper.builder.export.JasperCsvExporterBuilder;
import net.sf.dynamicreports.jasper.transformation.ExporterTransform;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.export.JRAbstractCsvExporter;
import net.sf.jasperreports.export.SimpleCsvExporterConfiguration;
import net.sf.jasperreports.export.SimpleExporterInput;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.owasp.encoder.Encode;
import org.springframework.context.MessageSource;

/**
 * Utility class for report.
 */
@Log4j2
@UtilityClass
public class ReportUtil {

  public static final String STARTDATE = "STARTDATE";
  public static final String ENDDATE = "ENDDATE";
  public static final String SORTINGORDER = "SORTING-ORDER";
  public static final String COLUMNTOBESORTED = "COLUMN-TO-BE-SORTED";
  public static final String FILTER1 = "FILTER-1";
  public static final String CHECKBOX1 = "CHECKBOX-1";
  public static final String PAGENUMBER = "PAGENUMBER";
  public static final String CSVDOWNLOAD = "csv";
  public static final String PDFDOWNLOAD = "pdf";
  public static final String FILTERATTRIBUTE = "FILTER-ATTRIBUTE";
  public static final String NOT_AVAILABLE_PLACEHOLDER = "n.a.";
  public static final String SORTINGDIRECTIONKEY = "SORTING-DIRECTION-KEY";
  public static final String COLUMNFORSORTINGFIELD = "COLUMN-FOR-SORTING-FIELD";
  
  public static String convertToDateTimeString(long time, Locale locale) {
    Assert.notNull(locale, "locale must be defined");
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    // Both formatters use GMT whatever the locale is, and the output puts the time before the
    // date.
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
    timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    String date = dateFormat.format(time);
    return timeFormat.format(time) + " - " + date;
  }
  
  public static String convertToHtmlSyntaxOfCeckbox(Boolean showHomedirs) {
    return BooleanUtils.isTrue(showHomedirs) ? "checked" : "unchecked";
  }

  /**
   * Method returning width of columns for file receipients in DeliveryReport.
   * <ul>
   *   <li>If {@code peopleSize <=4} then {@code colwidth=40}
   *   <li>If {@code peopleSize <= 10} then {@code colwdith=60}
   *   <li>If {@code peopleSize <= 15} then {@code colwdith=200}
   *   <li>In all other cases, {@code colwidth=400}
   * </ul>
   *
   * @param peopleSize number of people to use for grid column width
   * @return column width
   */
  public static int getColWidthAccordingToNumberOfMembers(int peopleSize) {
    if (peopleSize <= 4) {
      return 40;
    } else if (peopleSize <= 10) {
      return 60;
    } else if (peopleSize <= 15) {
      return 200;
    } else {
      return 400;
    }
  }
  
  public static String outputWriterToStringHtml(Writer htmlWriter) {
    // These replacements match exact substrings. If the exporter's markup differs, the HTML passes
    // through unchanged.
    return htmlWriter.toString().replace("width: 595px;", "width: 100%;").replace("width=\"50%\"", "width: 0%");
  }
  
  public static String outputWriterToStringHtmlLandscape(Writer htmlWriter) {
    return htmlWriter.toString().replace("width: 595px;", "width: 100%;")
        .replace("width: 842px; border-collapse: collapse; background-color: white;", "width: 1600px; border-collapse: collapse; background-color: white;")
        .replace("class=\"jrPage\"", "class=\"jrPage report-table\"")
        .replace("width=\"50%\"", "width: 0%");
  }

  /**
   * Returns a string with the selected names from the given file nodes, joined
   * by ",". Stops after 80 names and adds "...".
   * 
   * @param selectedFileNodes the file nodes whose names are joined
   * @return the joined names
   */
  public static String getOptimizedFileNamesOfNodes(Set<FileNode> selectedFileNodes) {
    int max = 80;
    String names = selectedFileNodes.stream().limit(max).map(INode::getName).collect(Collectors.joining(","));
    // "..." is also appended when there are exactly 80 names, even though all of them are shown.
    // Which names make up the 80 follows the set's iteration order.
    if (selectedFileNodes.size() >= max) {
      names += "...";
    }
    return names;
  }

  /**
   * Returns a string with the selected names from the given file nodes, joined
   * by ",". Stops after 80 names and adds "...".
   *
   * @param nodeList the nodes whose names are joined
   * @return the joined names
   */
  public static String getFileNamesOfNodes(List<INode> nodeList) {
    int max = 80;
    String names = nodeList.stream().limit(max).map(INode::getName).collect(Collectors.joining(","));
    if (nodeList.size() >= max) {
      names += "...";
    }
    return names;
  }

  public static int convertSecurityLevelToReportScope(int securityLevel) {
    if (SecurityUtil.isInvalidSecurityLevel(securityLevel)) {
      throw new IllegalArgumentException("Security level must be valid!");
    }
    // Integer division groups levels by tens, e.g. a level of 20 yields scope 3.
    return (securityLevel / 10) + 1;
  }
  
  /**
   * Only the exact localized descending word (trimmed) yields false. Any other text counts as
   * ascending, and a null sortingOrderString throws.
   */
  public static Boolean getSortingOrderBooleanFromStringInEachLanguage(String sortingOrderString, MessageSource msgs, Locale locale) {

    String descendingWord = msgs.getMessage("report.fileDescending.jsp", null, locale).trim();
    return !(sortingOrderString.equals(descendingWord));
  }

  
  /**
   * A heading matches either the column message as is or the trimmed button message. The first
   * match in metaData wins, and "" is returned when none matches.
   */
  public static String getColumnFieldFromColumnHeading(
                           String columnName, 
                           MessageSource msgs, 
                           Locale locale, 
                           List<DynamicReportColumnDefinitionMetaData> metaData) {
    Assert.notNull(msgs, "Message source must be defined");

    for (DynamicReportColumnDefinitionMetaData columnMetaInfo : metaData) {

      String messageCode = columnMetaInfo.getMessageCode();                                  
      String currentColumnName = msgs.getMessage(messageCode, null, locale);                 

      if(currentColumnName.equals(columnName)
          || msgs.getMessage(columnMetaInfo.getMessageCodeButtonJSP(), null, locale).trim().equals(columnName)){

        return columnMetaInfo.getField();
      }                                     
    }
    return "";
  } 

  public static String convertTimestampToReportString(Long timestamp, Locale locale) {

    FastDateFormat dateFormat = FastDateFormat.getDateTimeInstance(FastDateFormat.SHORT, FastDateFormat.SHORT, locale);
    String reportString = NOT_AVAILABLE_PLACEHOLDER;
    // 0 stands for "no value" and gives "n.a.". A null timestamp throws when it is unboxed.
    if(timestamp != 0L){
      reportString = dateFormat.format(timestamp);
    }
    return reportString;
  }
  
  /**
   * Returns the first report with the given scope, or null if none has it.
   */
  public static IDeliveryReport getDeliveryReportByScope(List<IDeliveryReport> deliveryReportList, int scope) {
    
    return deliveryReportList.stream()
            .filter(report -> report.getScope() == scope)
            .findFirst()
            .orElse(null);
  }

  /**
   * Builds one whole-month TimePeriod per calendar step, not clipped to startDate or endDate. The
   * step keeps startDate's day and time, so the last month only appears if that point lies before
   * endDate. For example, start Jan 15 and end Mar 10 gives Jan and Feb, while end Mar 20 gives
   * Jan, Feb and Mar.
   */
  public static List<TimePeriod> createStartAndEndTimestampsOfMonth(long startDate, long endDate) {
    
    List<TimePeriod> startAndEndTimestampsPerMonth = new LinkedList<>();
    Date date = new Date(startDate);

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);

    while( calendar.getTimeInMillis() < endDate) {

      int month = calendar.get(Calendar.MONTH);
      int year = calendar.get(Calendar.YEAR);
      
      // Calendar.MONTH is zero-based, so it is shifted to 1-12 here.
      long currentFirstDayOfMonth = DateTimeUtil.calculateFirstSecondOfMonth(month + 1, year);
      long currentEndDayOfMonth = DateTimeUtil.calculateLastSecondOfMonth(month + 1, year);
      
      startAndEndTimestampsPerMonth.add(new TimePeriod(currentFirstDayOfMonth, currentEndDayOfMonth));
      
      calendar.add(Calendar.MONTH,1);
    }

    return startAndEndTimestampsPerMonth;
  }

  /**
   * The order matters. Pagination is switched on only for the PDF, then the builder is set back to
   * ignoring pagination and rebuilt, leaving it unpaginated for later exports. A DRException is
   * logged and rethrown as an IllegalStateException, and the builder is set back either way.
   */
  public static void createPDFFromJasperReport(JasperReportBuilder jasperReport, OutputStream outputStream) {

    var exporterProperties = new Properties();
    exporterProperties.setProperty("net.sf.jasperreports.export.pdf.metadata.author", "DRAVANIX");
    exporterProperties.setProperty("net.sf.jasperreports.export.pdf.metadata.creator", "DRAVANIX");
    try {
      jasperReport.setIgnorePagination(false);
      jasperReport.setProperties(exporterProperties);
      jasperReport.rebuild();
      jasperReport.toPdf(outputStream);
    } catch (DRException e) {
      log.error("Error creating creating pdf report",e);
      throw new IllegalStateException("Error creating pdf report", e);
    } finally {
      jasperReport.setIgnorePagination(true);
      try {
        jasperReport.rebuild();
      } catch (DRException e) {
        log.error("Error resetting pdf report",e);
      }
    }
  }

  public static void createCSVFromJasperReport(JasperReportBuilder jasperReport, OutputStream outputStream) {

    try {
      // Errors are logged and rethrown as an IllegalStateException.
      exportCsv(jasperReport,Exporters.csvExporter(outputStream));
    } catch (DRException e) {
      log.error("Error creating creating csv report",e);
      throw new IllegalStateException("Error creating csv report", e);
    }
  }

  // Exports the report as CSV with formula escaping enabled to prevent CSV injection.
  public static void exportCsv(JasperReportBuilder jasperReportBuilder, JasperCsvExporterBuilder csvExporter)
          throws DRException {
    try {
      Object exporterProvider = new ExporterTransform(csvExporter.build()).transform();
      
      if (exporterProvider instanceof JRAbstractCsvExporter) {
        JRAbstractCsvExporter csvExporterProvider = (JRAbstractCsvExporter) exporterProvider;
        
        SimpleCsvExporterConfiguration configuration = new SimpleCsvExporterConfiguration();
        configuration.setEscapeFormula(true);
        csvExporterProvider.setConfiguration(configuration);
        csvExporterProvider.setExporterInput(new SimpleExporterInput(jasperReportBuilder.toJasperPrint()));
        csvExporterProvider.exportReport();
      } else {
        throw new DRException("Exporter is not a CSV exporter");
      }
    } catch (JRException e) {
      // JRException is wrapped so callers handle only DRException.
      throw new DRException(e);
    }
  }

  public static String getCurrentDate(Locale locale) {
    // The result is padded with one space on each side.
    return " " + DateTimeUtil.getDateTime(System.currentTimeMillis(), locale) + " ";
  }

  public static String returnValueOrNA(String fieldName) {
    // Null, blank and the literal "NA" all map to "n.a.".
    if(fieldName ==null || fieldName.isBlank() || fieldName.equals("NA")){
      return NOT_AVAILABLE_PLACEHOLDER;
    }
    return fieldName;
  }

  /**
   * Formats a set of String elements into a human-readable string.
   * If the number of elements exceeds `maxEl`, returns a truncated version of the elements followed
   * by a localized "see more" message. Otherwise, joins all elements in sorted order.
   *
   * @param elements A set of strings to be processed.
   * @param maxEl    The maximum number of elements to include before truncating.
   * @param msgs     A MessageSource for loading localized messages.
   * @param locale   The locale to be used for retrieving localized messages.
   * @return A formatted string containing the set's elements, or a truncated version with "see more" if the set size exceeds maxEl.
   */
  public static String formatSetWithLimitedSizeAndShowMore(@NotNull Set<String> elements, int maxEl, MessageSource msgs, Locale locale) {
    // Truncation starts only above maxEl, so exactly maxEl elements are shown in full. Both paths
    // sort in natural String order, e.g. 5 elements with maxEl 3 give the first 3 plus the
    // see-more line.
    return elements.size() > maxEl ? getLimitedElements(elements, maxEl, msgs, locale) : getJoinedElements(elements);
  }

  private static String getLimitedElements(Set<String> elements, int maxEl, MessageSource msgs, Locale locale) {
    return elements.stream()
            .sorted()
            .limit(maxEl)
            .collect(Collectors.joining(", ")) +
            "\n(" + msgs.getMessage("reports.global.see_more_export", null, locale) + "...)";
  }

  private static String getJoinedElements(Set<String> elements) {
    // An empty set gives "-".
    return elements.isEmpty() ? "-": String.join(", ", elements.stream().sorted().toList());
  }

  private static Locale validateLocale(Locale locale) {
    // The match uses Locale.equals, so region variants such as Locale.GERMANY are rejected, as is
    // null.
    HashSet<Locale> supportedLocales = new HashSet<>(Set.of(Locale.ENGLISH, Locale.FRENCH, Locale.GERMAN));

    if (locale != null && supportedLocales.contains(locale)) {
      return locale;
    }
    throw new IllegalArgumentException("Unsupported locale: " + locale);
  }

  public static String replaceDangerousCharacters(MessageSource msgs, Locale locale, String removedStr) {
    // The locale is checked first and throws IllegalArgumentException before any lookup. The
    // Java-escaped text is then used as the message code itself.
    locale = validateLocale(locale);
    removedStr = Encode.forJava(removedStr);
    return msgs.getMessage(removedStr, null, locale);
  }
}
