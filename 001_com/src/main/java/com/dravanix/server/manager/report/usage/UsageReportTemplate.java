/*
 * Spring component supplying the page layout for usage reports. The even-row colour comes from
 * configuration. The header, subheader and dataset text hooks return null or empty strings, so the
 * visible text is built instead in setDataInReportTemplate. That method rebuilds the title and
 * footer components on the shared instance for each report, which is why the manager must call it
 * right before building a report from this template.
 */
package com.dravanix.server.manager.report.usage;

import com.dravanix.server.manager.report.generic.AbstractDynamicReportTemplate;
import com.dravanix.server.util.ReportUtil;

import java.util.Locale;

import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.component.TextFieldBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class UsageReportTemplate extends AbstractDynamicReportTemplate {

	/**
	 * The colour for even table rows comes from the configuration property
	 * dravanix.layout.css.color.tableRow.
	 */
	public UsageReportTemplate(@Value("${dravanix.layout.css.color.tableRow}") final String evenTableRowColour) {
		setEvenTableRowColour(evenTableRowColour);
	}

	@Override
	protected String getReportDatasetsTextLocalized(final Locale locale) {
		// Header, subheader and dataset text hooks stay empty; setDataInReportTemplate writes the
		// title directly.
		return null;
	}

	@Override
	protected String getReportDatasetsMessageString() {
		return "";
	}

	@Override
	protected String getReportHeaderTextLocalized(final Locale locale) {
		return null;
	}

	@Override
	protected String getReportHeaderMessageString() {
		return "";
	}

	@Override
	protected String getReportSubheaderTextLocalized(final Locale locale) {
		return null;
	}

	@Override
	protected String getReportSubheaderMessageString() {
		return "";
	}

	public void setDataInReportTemplate(final String userName, final long startDate, final long endDate, final Locale locale) {
		// The locale is set on the shared template builder, so it stays in force until the next
		// call.
		reportTemplateBuilder.setLocale(locale);
		// The title has three parts: a heading followed by the user name; a row with the
		// subheading on the left and the start-to-end range on the right; then a 10-point gap. The
		// range text ends with a closing parenthesis.
		dynamicReportComponent = DynamicReports.cmp.verticalList(
				DynamicReports.cmp.horizontalFlowList(((TextFieldBuilder)DynamicReports.cmp.text(messageSource.getMessage("report.user.heading",null, locale) + " "+ userName).setStyle(bold22CenteredStyle)).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT)),
				DynamicReports.cmp.horizontalFlowList(
						((TextFieldBuilder)DynamicReports.cmp.text(messageSource.getMessage("report.user.subheading",null, locale)).setStyle(italicStyle)).setHorizontalTextAlignment(HorizontalTextAlignment.LEFT),
						((TextFieldBuilder)DynamicReports.cmp.text(messageSource.getMessage("report.user.start",null, locale) + " "+ ReportUtil.convertToDateTimeString(startDate,locale) + " "+ messageSource.getMessage("report.user.end",null, locale) + " "+ ReportUtil.convertToDateTimeString(endDate,locale) + ")").setStyle(rootStyle)).setHorizontalTextAlignment(HorizontalTextAlignment.RIGHT)
						),
				DynamicReports.cmp.verticalGap(10));

		// The footer shows the page number as X of Y and the time this method runs, not the time
		// the report data was loaded.
		footerComponent = DynamicReports.cmp.verticalList(
				DynamicReports.cmp.horizontalList(
						DynamicReports.cmp.pageXofY().setStyle(DynamicReports.stl.style(boldCenteredStyle).setTopBorder(DynamicReports.stl.pen1Point())),
						DynamicReports.cmp.text(messageSource.getMessage("report.user.createdAt", null, locale) +" " + ReportUtil.convertToDateTimeString(System.currentTimeMillis(), locale)).setHorizontalTextAlignment(HorizontalTextAlignment.RIGHT).setStyle(DynamicReports.stl.style(italicStyle).setTopBorder(DynamicReports.stl.pen1Point()))
				));
		// Pagination is switched on for every report built from this template.
		reportTemplateBuilder.setIgnorePagination(false);
	}

}
