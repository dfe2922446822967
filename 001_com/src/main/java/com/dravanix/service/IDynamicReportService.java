/*
 * Adds concrete report kinds on top of the generic report service: monthly delivery, delivery,
 * usage, users, user activity and delivery download protocol reports. Each kind exists as HTML,
 * returned as a string, and as PDF and CSV, written to the given output stream. Date-bounded kinds
 * take from and till timestamps as longs. The monthly and delivery exports also take a sort field
 * and sort order, while the delivery HTML variant takes neither.
 */
package com.dravanix.service;

import com.dravanix.model.IUser;

import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public interface IDynamicReportService extends IDynamicGenericReportService, IService {

	String createDeliveryMonthlyReportHTML(long fromDateTimestamp, long tillDateTimestamp, Locale locale, String sortField, String sortOrder);

	void createDeliveryMonthlyReportPDF(long fromDateTimestamp, long tillDateTimestamp, Locale locale, String sortField, String sortOrder, OutputStream outputStream);

	void createDeliveryMonthlyReportCSV(long fromDateTimestamp, long tillDateTimestamp, Locale locale, String sortField, String sortOrder, OutputStream outputStream);

	String createDeliveryReportHTML(List<String> deliveryUuids, long fromDateTimestamp, long tillDateTimestamp, Locale locale);

	void createDeliveryReportPDF(List<String> deliveryUuids, long fromDateTimestamp, long tillDateTimestamp, Locale locale, String sortField, String sortOrder, OutputStream outputStream);

	void createDeliveryReportCSV(List<String> deliveryUuids, long fromDateTimestamp, long tillDateTimestamp, Locale locale, String sortField, String sortOrder, OutputStream outputStream);

	/**
	 * Usage reports take the user as their first argument, ahead of the date range and locale.
	 */
	String createUsageReportHTML(IUser loggedInUser, long fromDateTimestamp, long tillDateTimestamp, Locale locale);

	void createUsageReportPDF(IUser loggedInUser, long fromDateTimestamp, long tillDateTimestamp, Locale locale, OutputStream outputStream);

	void createUsageReportCSV(IUser loggedInUser, long fromDateTimestamp, long tillDateTimestamp, Locale locale, OutputStream outputStream);

	/**
	 * Users reports filter by an address pattern and a Boolean enabled flag; because it is a
	 * wrapper type, null can be passed as well as true or false.
	 */
	String createUsersReportHTML(String addressPattern, Locale locale, Boolean enabled);

	void createUsersReportPDF(String addressPattern, Locale locale, Boolean enabled, OutputStream outputStream);

	void createUsersReportCSV(String addressPattern, Locale locale, Boolean enabled, OutputStream outputStream);

	/**
	 * User activity reports take only a locale, with no filters or date bounds.
	 */
	String createUserActivityReportHTML(Locale locale);

	void createUserActivityReportPDF(Locale locale, OutputStream outputStream);

	void createUserActivityReportCSV(Locale locale, OutputStream outputStream);

	/**
	 * Download protocol reports select deliveries by a list of UUIDs and have no date range.
	 */
	String createDeliveryDownloadProtocolReportHTML(List<String> deliveryUuids, Locale locale);

	void createDeliveryDownloadProtocolReportPDF(List<String> deliveryUuids, Locale locale, OutputStream outputStream);

	void createDeliveryDownloadProtocolReportCSV(List<String> deliveryUuids, Locale locale, OutputStream outputStream);

}
