/*
 * Turns report column enums or lists into column definitions: each column is mapped through
 * getReportColumn, optionally filtered by a predicate, and a single column can be looked up by key
 * name.
 */
package com.dravanix.service;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class ReportColumnMetadataUtils {
    /**
     * Returns the enum constants in declaration order as an unmodifiable list.
     */
    public static <T extends Enum<T> & IReportColumnMetadata> List<T> getColumns(Class<T> columnEnum) {
        return Arrays.stream(columnEnum.getEnumConstants()).toList();
    }

    public static <T extends IReportColumnMetadata> List<DynamicReportColumnDefinitionMetaData> createDynamicReportColumnMetadata(
            List<T> allColumns) {
        return generateReportMetaData(allColumns, metadata -> true);
    }

    public static <T extends IReportColumnMetadata> List<DynamicReportColumnDefinitionMetaData> getSortingColumnsList(
            List<T> allColumns) {
        // Keeps only columns whose isColumnUsedForSorting returns true.
        return generateReportMetaData(allColumns, IReportColumnMetadata::isColumnUsedForSorting);
    }

    public static <T extends IReportColumnMetadata> List<DynamicReportColumnDefinitionMetaData> generateReportMetaData(
            List<T> allColumns,
            final Predicate<T> filterCriteria
    ) {
        return allColumns.stream()
                .filter(filterCriteria)
                .map(IReportColumnMetadata::getReportColumn)
                .toList();
    }

    /**
     * Linear search for the first column whose key equals keyName; no match throws
     * IllegalArgumentException, and a null keyName throws NullPointerException at the equals call.
     */
    public static IReportColumnMetadata getReportColumnMetadata(String keyName, IReportColumnMetadata[] columns) {
        return Arrays.stream(columns)
                .filter(c -> keyName.equals(c.getKeyName()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("keyName = " + keyName + " is not found!"));
    }

    /**
     * The private constructor keeps this static helper class from being instantiated.
     */
    private ReportColumnMetadataUtils() {
    }
}
