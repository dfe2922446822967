/*
 * Loads and caches monthly delivery statistics for a date range. The constructor calls updateData,
 * which splits the range into month periods via ReportUtil. For each month it asks the quick
 * report service for six reports and wraps them in one DeliveryReportInfo; sort then orders those
 * infos by date. update compares a new request with the stored one and reloads only when a date
 * changes; otherwise it at most swaps in the new sort flag, and it always re-sorts.
 */
package com.dravanix.server.manager.report.delivery.monthly;

import com.dravanix.info.IDeliveryReportInfo;
import com.dravanix.model.IDeliveryReport;
import com.dravanix.server.info.DeliveryReportInfo;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.report.generic.TimePeriod;
import com.dravanix.server.util.ReportUtil;
import com.dravanix.service.IQuickReportService;
import com.dravanix.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.time.StopWatch;

@Log4j2
public class DeliveryMonthlyReportData extends CachedReportObject {

	@Getter
	@Setter
	private List<IDeliveryReportInfo> deliveryReportInfos;

	@Getter
	@Setter
	private IDeliveryManager deliveryManager;

	@Getter
	@Setter
	private IQuickReportService quickReportService;

	public DeliveryMonthlyReportData(ReportRequestTransferObject reportRequestTransferObject,
			IDeliveryManager deliveryManager, IQuickReportService quickReportService) {

		super(reportRequestTransferObject);
		this.deliveryManager = deliveryManager;
		this.quickReportService = quickReportService;
		// updateData runs before sort because it creates the list that sort, isDataAvailable and
		// the getter rely on.
		updateData();
		sort();
	}

	@Override
	public boolean isDataAvailable() {

		return !deliveryReportInfos.isEmpty();
	}

	@Override
	public void sort() {
		// Sorts ascending by date and reverses only when the sort flag is Boolean.FALSE, so a null
		// flag keeps ascending order; infos dated 3, 1, 2 become 1, 2, 3, or 3, 2, 1 for FALSE.
		deliveryReportInfos.sort(Comparator.comparingLong(IDeliveryReportInfo::getDate));
		if (Boolean.FALSE.equals(getReportRequestTransferObject().getIsSortAscending()))
			Collections.reverse(deliveryReportInfos);
	}

	@Override
	public void update(ReportRequestTransferObject reportRequestTransferObject) {

		if (false == getReportRequestTransferObject().equals(reportRequestTransferObject)) {
			// A changed start or end date invalidates the loaded months, so the request is
			// replaced and the data reloaded; other differences, such as the locale alone, are
			// stored only when the sort flag differs too.
			if (getReportRequestTransferObject().getStartDate() != reportRequestTransferObject.getStartDate()
					|| getReportRequestTransferObject().getEndDate() != reportRequestTransferObject.getEndDate()) {
				setReportRequestTransferObject(reportRequestTransferObject);
				updateData();
			} else {
				if (false == Objects.equals(getReportRequestTransferObject().getIsSortAscending(),
						reportRequestTransferObject.getIsSortAscending()))
					setReportRequestTransferObject(reportRequestTransferObject);
			}
			sort();
		} else {
			sort();
		}
	}

	@Override
	protected void updateData() {

		StopWatch sw = StopWatch.createStarted();

		log.info("Updating report data for {}", getClass().getSimpleName());

		List<TimePeriod> timeList = ReportUtil.createStartAndEndTimestampsOfMonth(
				getReportRequestTransferObject().getStartDate(), getReportRequestTransferObject().getEndDate());

		// A fresh list replaces the old one on every reload, sized to the number of month periods.
		deliveryReportInfos = new ArrayList<>(timeList.size());

		timeList.forEach(time -> {
			List<IDeliveryReport> reports = new ArrayList<>(6);

			IDeliveryReport out = quickReportService.createSubmitDeliveryReportNoAudit(time.startTimestamp(),
					time.endTimestamp());

			IDeliveryReport overallDeliveryReport = quickReportService
					.createOverallDeliveryReportNoAudit(time.startTimestamp(), time.endTimestamp());
			// The submit report's delivery count, file count and file size sum are added to the
			// overall report, so its totals cover both.
			overallDeliveryReport.addToDeliveryCount(out.getDeliveryCount());
			overallDeliveryReport.addToFileSum(out.getFileCount());
			overallDeliveryReport.addToFileSizeSum(out.getFileSizeSum());

			// The list order is fixed: submit report, overall report, then the reports for the
			// arguments 0, 10, 20 and 30.
			reports.add(out);
			reports.add(overallDeliveryReport);
			reports.add(quickReportService.createDeliveryReportNoAudit(time.startTimestamp(), time.endTimestamp(), 0));
			reports.add(
					quickReportService.createDeliveryReportNoAudit(time.startTimestamp(), time.endTimestamp(), 10));
			reports.add(
					quickReportService.createDeliveryReportNoAudit(time.startTimestamp(), time.endTimestamp(), 20));
			reports.add(
					quickReportService.createDeliveryReportNoAudit(time.startTimestamp(), time.endTimestamp(), 30));

			// Month and year come from the period's start timestamp, which is also passed to the
			// info.
			int month = DateTimeUtil.getDateMonth(time.startTimestamp());
			int year = DateTimeUtil.getDateYear(time.startTimestamp());

			IDeliveryReportInfo deliveryReportInfo = new DeliveryReportInfo(month, year, reports, time.startTimestamp());

			deliveryReportInfos.add(deliveryReportInfo);
		});

		sw.stop();

		log.info("Time to retrieve report data {} {} ms for #{} items", this.getClass().getSimpleName(), sw.getTime(), deliveryReportInfos .size());
	}
}
