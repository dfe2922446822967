package com.dravanix.server.manager.report;

/**
 * Management interface for any logic related to reporting.
 *
 */
@FunctionalInterface
public interface IReportManager {

	/**
	 * Create a server report and send it.
	 * @return the ID of the created report
	 */
	public long createAndSendServerReport();

}
