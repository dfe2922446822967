/*
 * Holds one month's delivery reports with the month, year and a millisecond timestamp used for the
 * display text. The generated constructor takes month, year, reports and date in that order.
 */
package com.dravanix.server.info;

import com.dravanix.info.IDeliveryReportInfo;
import com.dravanix.model.IDeliveryReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
public class DeliveryReportInfo implements IDeliveryReportInfo {

	private final int month;
	private final int year;
	private final List<IDeliveryReport> reports;
	@Getter
	@Setter
	private long date;

	@Override
	public String getFormattedDate() {
		// Formats in the JVM default time zone as two-digit month, slash, four-digit year.
		return new SimpleDateFormat("MM/yyyy").format(new Date(date));
	}

	public int getMonth() {
		return month;
	}

	@Override
	public List<IDeliveryReport> getReports() {
		return reports;
	}

	public int getShortYear() {
		// Keeps the last two digits as an int, so a year ending in 05 gives 5.
		return year % 100;
	}

	public int getYear() {
		return year;
	}
}
