/*
 * Empty marker type implemented by report column definition classes.
 */
package com.dravanix.service;

public interface IReportColumnDefinitionMetaData {

}
