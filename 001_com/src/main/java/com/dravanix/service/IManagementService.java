package com.dravanix.service;

import com.dravanix.content.IContentReference;
import com.dravanix.model.IServerEventLog;

import java.io.IOException;
import java.util.List;

public interface IManagementService extends IService {

	long countServerEventLogs();

	long countServerEventLogsBySearchPattern(String searchPattern);

	/**
	 * startIndex and maxResults are boxed Integers, and sortAscending is a String rather than a
	 * boolean.
	 */
	List<IServerEventLog> findPageOfServerEventLogs(Integer startIndex, Integer maxResults, String sortByColumn, String sortAscending);

	List<IServerEventLog> findPageOfServerEventLogsBySearchPattern(
			Integer startIndex, Integer maxResults, String searchPattern, String sortByColumn, String sortAscending);

	/**
	 * Can throw IOException, which callers must handle.
	 */
	IContentReference getLatestLog(String extension) throws IOException;

	boolean isLicenseCompatible();

	boolean isStorageQuotaDirty();

	boolean isWizardFinished();

	/**
	 * Changes given property name to given value in the configuration.
	 * 
	 * @param name Name of property to change.
	 * @param value Value of property to save.
	 */
	String setConfigProperty(String name, String value);

}
