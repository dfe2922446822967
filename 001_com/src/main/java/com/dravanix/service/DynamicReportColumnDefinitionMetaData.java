/*
 * Holds one report column's definition: two message codes, field name, DynamicReports data type,
 * alignment and width, all set by the all-arguments constructor and read through getters.
 */
package com.dravanix.service;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.sf.dynamicreports.report.base.datatype.AbstractDataType;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;

@Getter
@AllArgsConstructor
public class DynamicReportColumnDefinitionMetaData implements IReportColumnDefinitionMetaData {

	private String messageCode;
	private String messageCodeButtonJSP;
	private String field;
	private AbstractDataType<?, ?> dataType;
	private HorizontalTextAlignment horizontalTextAlignment;
	private int columnWidth;

}
