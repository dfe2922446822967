/*
 * Describes a report column, and getReportColumn turns it into a column definition whose two
 * message codes are identical.
 */
package com.dravanix.service;

import net.sf.dynamicreports.report.base.datatype.AbstractDataType;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;

public interface IReportColumnMetadata {
	String getMessageKeyPrefix();
	String getKeyName();
	int getIndex();
	boolean isColumnUsedForSorting();

	AbstractDataType getDataType();

	HorizontalTextAlignment getHorizontalTextAlignment();

	int getWidth();

	default DynamicReportColumnDefinitionMetaData getReportColumn() {
		return new DynamicReportColumnDefinitionMetaData(
				getMessageKey(),
				getMessageKey(),
				this.getKeyName(),
				this.getDataType(),
				this.getHorizontalTextAlignment(),
				this.getWidth());
	}

	private String getMessageKey() {
		// The prefix is joined with the index, so the prefix "report.col." and index 3 give
		// "report.col.3".
		return this.getMessageKeyPrefix() + this.getIndex();
	}
}
