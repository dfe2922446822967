/*
 * Cached report data exposing availability, sorting, entry limit and current page.
 */
package com.dravanix.service;

public interface ICachedReportObject {

	boolean isDataAvailable();

	void sort();

	int getMaxEntries();

	int getCurrentPage();
}
