/*
 * Carries every parameter of one report request, including user, time bounds, filters, sort
 * settings, locale, message source and paging. Only the user has a setter. The shorter constructor
 * delegates to the full one with no pageable and fullReport true. translateColumnNames later
 * rewrites the sort column and filter attribute in place, using the locale and message source set
 * at construction.
 */
package com.dravanix.server.manager.report.generic;

import com.dravanix.model.IUser;
import com.dravanix.server.util.ReportUtil;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;

import java.util.List;
import java.util.Locale;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.context.MessageSource;
import org.springframework.data.domain.Pageable;

/**
 * Lombok generates getters, equals, hashCode and toString over all fields, including messageSource
 * and pageable. Two requests are equal only when those are equal too.
 */
@Getter
@EqualsAndHashCode
@NoArgsConstructor
@ToString
public class ReportRequestTransferObject {
    /**
     * This is the one field that can change after construction through a setter.
     * translateColumnNames also rewrites two fields in place.
     */
    @Setter
    private IUser user;
    private long startDate;
    private long endDate;
    private String filter;
    /**
     * These are Boolean wrappers, so callers may pass null as well as true or false.
     */
    private Boolean isSortAscending;
    private String columnToBeSorted;
    private Boolean showHomeDirectory;
    private Locale locale;
    private List<String> userEmails;
    private String autocompleteFilter;
    private String shareNameToExclude;
    private MessageSource messageSource;
    private String filterAttribute;
    private Pageable pageable;
    private boolean fullReport;

    /**
     * Replaces the sort column and filter attribute with what ReportUtil returns for each heading.
     * The lookup uses the stored message source and locale plus the given column metadata. It
     * overwrites the original heading values, so a second call would receive the already
     * translated values.
     */
    public void translateColumnNames(List<DynamicReportColumnDefinitionMetaData> reportColumnDefinitionMetaData) {
        columnToBeSorted = ReportUtil.getColumnFieldFromColumnHeading(columnToBeSorted, messageSource, locale, reportColumnDefinitionMetaData);
        filterAttribute = ReportUtil.getColumnFieldFromColumnHeading(filterAttribute, messageSource, locale, reportColumnDefinitionMetaData);
    }

    /**
     * Request without pagination: no pageable and a full report.
     */
    public ReportRequestTransferObject(IUser user, long startDate, long endDate, String filter, Boolean isSortAscending,
                                       String columnToBeSorted, Boolean showHomeDirectory, Locale locale, List<String> userEmails,
                                       String autocompleteFilter, String shareNameToExclude, MessageSource messageSource,
                                       String filterAttribute) {
        // A null pageable together with fullReport true describes an unpaged request for the whole
        // report.
        this(user, startDate, endDate, filter, isSortAscending, columnToBeSorted, showHomeDirectory, locale, userEmails,
                autocompleteFilter, shareNameToExclude, messageSource, filterAttribute, null, true);
    }

    public ReportRequestTransferObject(IUser user, long startDate, long endDate, String filter, Boolean isSortAscending,
                                       String columnToBeSorted, Boolean showHomeDirectory, Locale locale,
                                       List<String> userEmails, String autocompleteFilter, String shareNameToExclude,
                                       MessageSource messageSource, String filterAttribute, Pageable pageable,
                                       boolean fullReport) {
        this.user = user;
        this.startDate = startDate;
        this.endDate = endDate;
        this.filter = filter;
        this.isSortAscending = isSortAscending;
        this.columnToBeSorted = columnToBeSorted;
        this.showHomeDirectory = showHomeDirectory;
        this.locale = locale;
        this.userEmails = userEmails;
        this.autocompleteFilter = autocompleteFilter;
        this.shareNameToExclude = shareNameToExclude;
        this.messageSource = messageSource;
        this.filterAttribute = filterAttribute;
        this.pageable = pageable;
        this.fullReport = fullReport;
    }
}
