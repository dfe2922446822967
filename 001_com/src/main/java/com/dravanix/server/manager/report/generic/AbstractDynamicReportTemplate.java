/*
 * Builds the shared DynamicReports look for a report. The constructor creates a template builder
 * and a chain of styles. init() adds the even-row background once the row colour has been set.
 * Each call to setDataInReportTemplate replaces the header and footer components, which report
 * managers read through the getters. Header texts come from the message source under keys made of
 * getKeyMessageStringPrefix() plus a fixed suffix, so subclasses change the wording by overriding
 * that prefix. The header and footer are fields overwritten on every call, so a caller must fill
 * the template right before building a report from it.
 */
package com.dravanix.server.manager.report.generic;

import static net.sf.dynamicreports.report.builder.DynamicReports.*;

import com.dravanix.server.util.ReportUtil;

import jakarta.annotation.PostConstruct;

import java.awt.Color;
import java.util.Locale;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import net.sf.dynamicreports.report.builder.ReportTemplateBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.group.CustomGroupBuilder;
import net.sf.dynamicreports.report.builder.group.GroupBuilders;
import net.sf.dynamicreports.report.builder.style.SimpleStyleBuilder;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.constant.GroupHeaderLayout;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.constant.VerticalTextAlignment;

import org.apache.commons.lang3.ClassUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Log4j2
@Component
public abstract class AbstractDynamicReportTemplate {

    /**
     * Background style for even detail rows; stays null until init() runs, and keeps no background
     * colour if the configured colour string cannot be cut into three hex pairs.
     */
    @Getter
    protected SimpleStyleBuilder evenstyle;

    /**
     * Base of the other styles here, with 10 points of padding; the bold, italic, column, group
     * and subtotal styles derive from it directly or through each other, so changing it shifts all
     * of them.
     */
    protected StyleBuilder rootStyle;

    protected StyleBuilder boldStyle;

    protected StyleBuilder italicStyle;

    protected StyleBuilder boldCenteredStyle;

    protected StyleBuilder bold22CenteredStyle;

    protected StyleBuilder columnStyle;

    protected StyleBuilder columnTitleStyle;

    protected StyleBuilder groupStyle;

    protected StyleBuilder subtotalStyle;

    /**
     * Created in setStyles() and given the column, group, subtotal and crosstab styles; its locale
     * is reset on every setDataInReportTemplate call.
     */
    @Getter
    protected ReportTemplateBuilder reportTemplateBuilder;

    /**
     * Header block rebuilt by setDataInReportTemplate; null until that method has run once, and
     * replaced on each later call.
     */
    @Getter
    protected ComponentBuilder dynamicReportComponent;

    /**
     * Page footer rebuilt together with the header on every setDataInReportTemplate call, so it
     * reflects the page numbers of the latest call only.
     */
    @Getter
    protected ComponentBuilder footerComponent;

    /**
     * Expected in the form #RRGGBB; init() reads the three two-character hex pairs that follow the
     * leading character.
     */
    protected String evenTableRowColour;

    protected MessageSource messageSource;

    /**
     * Styles are built here, before Spring injects the message source or the row colour, because
     * building them needs neither.
     */
    protected AbstractDynamicReportTemplate() {
        setStyles();
    }

    /**
     * Returns a new group on the String field "type" on each call, using the group style for both
     * value and title; the title is empty and 30 wide, so the header mainly shows the value.
     */
    public CustomGroupBuilder getGroupBuilderAndStyle() {
        return new GroupBuilders().group("type", String.class).setStyle(groupStyle).setTitle("")
                .setTitleStyle(groupStyle).setTitleWidth(30).setHeaderLayout(GroupHeaderLayout.TITLE_AND_VALUE);
    }

    protected String getReportDatasetsTextLocalized(Locale locale) {
        return getFromMessageSource(locale, getReportDatasetsMessageString());
    }

    /**
     * With the default empty prefix the key is just ".dataset"; a subclass prefix p turns it into
     * p + ".dataset", and the heading and subheading keys follow the same rule.
     */
    protected String getReportDatasetsMessageString() {
        return getKeyMessageStringPrefix() + ".dataset";
    }

    protected String getReportHeaderTextLocalized(Locale locale) {
        return getFromMessageSource(locale, getReportHeaderMessageString());
    }

    protected String getReportHeaderMessageString() {
        return getKeyMessageStringPrefix() + ".heading";
    }

    protected String getReportSubheaderTextLocalized(Locale locale) {
        return getFromMessageSource(locale, getReportSubheaderMessageString());
    }

    protected String getReportSubheaderMessageString() {
        return getKeyMessageStringPrefix() + ".subheading";
    }

    /**
     * Default prefix is empty; every localized header key in this class is built from what this
     * returns.
     */
    protected String getKeyMessageStringPrefix() {
        return "";
    }

    /**
     * Runs after injection, so evenTableRowColour is already set. For "#FF8000" the substrings
     * "FF", "80" and "00" parse as 255, 128 and 0. A string shorter than seven characters raises
     * StringIndexOutOfBoundsException, which is logged, and the template is then used without an
     * even-row colour.
     */
    @PostConstruct
    public void init() {
        try {
            log.info("Initializing {}", ClassUtils.getSimpleName(getClass()));
            evenstyle = stl.simpleStyle();
            evenstyle.setBackgroundColor(new Color(Integer.valueOf(evenTableRowColour.substring(1, 3), 16),
                    Integer.valueOf(evenTableRowColour.substring(3, 5), 16),
                    Integer.valueOf(evenTableRowColour.substring(5, 7), 16)));
        } catch (StringIndexOutOfBoundsException | UnsatisfiedLinkError e) {
            log.warn("Can not set background color for template {}, because row color '{}' is not parsable.", this.getClass().getSimpleName(), evenTableRowColour, e);
        }
    }

    /**
     * Single-page variant: it passes page 1 of 1 to the full method, so the footer reads "1 of 1"
     * with the localized word for "of".
     */
    public void setDataInReportTemplate(final Long startDate, final Long endDate, Locale locale, int numberOfDatasets) {
        setDataInReportTemplate(startDate, endDate, locale, numberOfDatasets, 1, 1);
    }

    /**
     * @param locale          Locale of documents language and documentation format
     * @param numberOfDatasets number of rows of the file
     * @param pageNumber       actual page number
     * @param totalPages       number of pages. Includes actual page number
     */
    public void setDataInReportTemplate(final Long startDate, final Long endDate, Locale locale, int numberOfDatasets,
                                        int pageNumber, int totalPages) {
        // A row count of -1 is shown as "N/A"; any other value, including 0, is printed as the
        // number.
        String numberOfDatasetsWrapped;
        if (numberOfDatasets == -1) {
            numberOfDatasetsWrapped = "N/A";
        } else {
            numberOfDatasetsWrapped = String.valueOf(numberOfDatasets);
        }
        reportTemplateBuilder.setLocale(locale);
        // The date-range text is added only when both dates are given; if either is null, the
        // header holds just the heading and the subheading, followed by the same 10-point gap.
        if (startDate != null && endDate != null) {
            // The second row holds three texts: the subheading, the localized "report.datasets"
            // label with the count, and the dataset text. The dataset text is followed by the
            // start time, the "report.delivery.end" text, the end time and a closing parenthesis.
            dynamicReportComponent =
                    cmp.verticalList(
                            cmp.horizontalFlowList(
                                    cmp.text(getReportHeaderTextLocalized(locale)).setStyle(bold22CenteredStyle)
                                            .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)),
                            cmp.horizontalFlowList(
                                    cmp.text(getReportSubheaderTextLocalized(locale)).setStyle(italicStyle)
                                            .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT),
                                    cmp.text(messageSource.getMessage("report.datasets", null, locale)
                                            + ": " + numberOfDatasetsWrapped).setStyle(rootStyle)
                                            .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT),
                                    cmp.text(getReportDatasetsTextLocalized(locale)
                                            + " " + ReportUtil.convertToDateTimeString(startDate, locale)
                                            + " " + messageSource.getMessage("report.delivery.end", null, locale)
                                            + " " + ReportUtil.convertToDateTimeString(endDate, locale)
                                            + ")").setStyle(rootStyle)
                                            .setHorizontalTextAlignment(HorizontalTextAlignment.RIGHT)
                            ),
                            // Margin
                            cmp.verticalGap(10)
                    );
        } else {
            // Layout
            dynamicReportComponent =
                    cmp.verticalList(
                            cmp.horizontalFlowList(
                                    cmp.text(getReportHeaderTextLocalized(locale)).setStyle(bold22CenteredStyle)
                                            .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)),
                            cmp.horizontalFlowList(
                                    cmp.text(getReportSubheaderTextLocalized(locale)).setStyle(italicStyle)
                                            .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)
                            ),
                            // Margin
                            cmp.verticalGap(10)
                    );
        }

        // Footer
        String numberOfPages = pageNumber + " " + messageSource.getMessage("of", null, locale) + " " + totalPages;
        // Left cell shows text such as "2 of 5" and the right cell shows the
        // "report.delivery.createdAt" text with the current time, both with a one-point top
        // border. The time is taken when this method runs, not when the report is exported.
        this.footerComponent = cmp.verticalList(
                cmp.horizontalList(
                        cmp.text(numberOfPages).setStyle(
                                stl.style(boldCenteredStyle)
                                        .setTopBorder(stl.pen1Point())),
                        cmp.text(messageSource.getMessage("report.delivery.createdAt", null, locale) + " " +
                                        ReportUtil.convertToDateTimeString(System.currentTimeMillis(), locale))
                                .setHorizontalTextAlignment(HorizontalTextAlignment.RIGHT)
                                .setStyle(
                                        stl.style(italicStyle)
                                                .setTopBorder(stl.pen1Point())))
        );
    }

    public void setEvenTableRowColour(String evenTableRowColour) {
        this.evenTableRowColour = evenTableRowColour;
    }

    @Autowired
    public void setMessageSource(@Qualifier("messageSource") MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    /**
     * Styles build on each other, so the order matters: boldStyle needs rootStyle,
     * boldCenteredStyle needs boldStyle, and so on. Any exception is logged instead of thrown, so
     * the fields after the failing step stay null.
     */
    private void setStyles() {
        try {
            this.reportTemplateBuilder = template();
            this.rootStyle = stl.style().setPadding(10);
            this.boldStyle = stl.style(rootStyle).bold();
            this.italicStyle = stl.style(rootStyle).italic().setFontSize(12);
            this.boldCenteredStyle = stl.style(boldStyle)
                    .setTextAlignment(HorizontalTextAlignment.LEFT, VerticalTextAlignment.MIDDLE);
            this.bold22CenteredStyle = stl.style(boldCenteredStyle).setFontSize(22);
            this.columnStyle = stl.style(rootStyle)
                    .setVerticalTextAlignment(VerticalTextAlignment.MIDDLE).setFontSize(12);
            this.reportTemplateBuilder.setColumnStyle(columnStyle);
            this.columnTitleStyle = stl.style(columnStyle)
                    .setBorder(stl.pen1Point())
                    .setHorizontalTextAlignment(HorizontalTextAlignment.CENTER)
                    .setBackgroundColor(Color.LIGHT_GRAY)
                    .bold();
            this.reportTemplateBuilder.setColumnTitleStyle(columnTitleStyle);
            this.groupStyle = stl.style(boldStyle).setFontSize(14).setPadding(12)
                    .setHorizontalTextAlignment(HorizontalTextAlignment.LEFT);
            this.reportTemplateBuilder.setGroupStyle(groupStyle);
            this.subtotalStyle = stl.style(boldStyle)
                    .setTopBorder(stl.pen1Point());
            this.reportTemplateBuilder.setSubtotalStyle(subtotalStyle);

            // crosstab styles based on the column title and column styles
            StyleBuilder crosstabGroupStyle = stl.style(columnTitleStyle);
            StyleBuilder crosstabGroupTotalStyle = stl.style(columnTitleStyle);
            StyleBuilder crosstabGrandTotalStyle = stl.style(columnTitleStyle);
            StyleBuilder crosstabCellStyle = stl.style(columnStyle).setBorder(stl.pen1Point());
            // Even-row highlighting is switched on for the template; report builders supply the
            // actual colour through evenstyle as the detail even-row style.
            this.reportTemplateBuilder.highlightDetailEvenRows(); // for styling detail rows
            this.reportTemplateBuilder.crosstabHighlightEvenRows(); // for styling crosstab rows

            this.reportTemplateBuilder.setCrosstabGroupStyle(crosstabGroupStyle);
            this.reportTemplateBuilder.setCrosstabGroupTotalStyle(crosstabGroupTotalStyle);
            this.reportTemplateBuilder.setCrosstabGrandTotalStyle(crosstabGrandTotalStyle);
            this.reportTemplateBuilder.setCrosstabCellStyle(crosstabCellStyle);
            // no page breaks inside the generated report
            this.reportTemplateBuilder.ignorePagination();
        } catch (Exception e) {
            log.error("Can not initiate report module styles for report {}, so reports wont work.", ClassUtils.getSimpleName(getClass()), e);
        }
    }

    /**
     * Reads the injected message source directly, so setMessageSource must have run before any
     * localized header text is requested.
     */
    @NotNull
    protected String getFromMessageSource(Locale locale, String messageString) {
        return messageSource.getMessage(messageString, null, locale);
    }
}
