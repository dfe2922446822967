/*
 * Holds one dataroom's report row, with getters that turn raw fields into localized display
 * strings for a bean-based report data source. The four role sets are shown in one of two ways,
 * chosen by fullReport: every name, sorted and joined with commas, or a shortened list built by
 * ReportUtil. Sizes become text with decimal units, and the two flags become translated labels.
 * Lombok generates no getter where a method of the same name is written, so the hand-written
 * getters replace the raw field accessors for those fields.
 */
package com.dravanix.server.manager.report.securooms;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.server.util.ReportUtil;

import jakarta.validation.constraints.NotNull;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.context.MessageSource;

@Getter
@ToString
@AllArgsConstructor
@EqualsAndHashCode
public final class DataroomReportDataItem {
    /**
     * Cap on how many names per role are passed to ReportUtil when fullReport is false.
     */
    private static final int MAX_ELEMENTS_TO_SHOW = 50;
    private static final String ACTIVE_TRANSLATION_KEY = "active";

    @NotNull
    private final MessageSource messageSource;

    @NotNull
    private final Locale locale;

    @NotNull
    private final UUID id;

    @NotNull
    private final String name;

    @NotNull
    private final boolean encrypted;

    private final DataroomCreator createdBy;

    @NotNull
    private final UniformPreciseTime createdAt;

    @NotNull
    private final Set<String> owners;

    @NotNull
    private final Set<String> editors;

    @NotNull
    private final Set<String> viewers;

    @NotNull
    private final Set<String> previewers;

    @NotNull
    private final long totalFileCount;

    @NotNull
    private final long totalFileSize;

    private final boolean fullReport;

    private final boolean deletionPeriod;

    public Date getCreatedAt() {
        return createdAt.getDate();
    }

    public String getCreatedBy() {
        return createdBy.getCreatedBy(messageSource, locale);
    }

    /**
     * When the flag is set, the "active" message is looked up in the row's locale; otherwise
     * textOrEmpty("") gives "-".
     */
    public String getDeletionPeriod() {
        return deletionPeriod
                ? messageSource.getMessage(ACTIVE_TRANSLATION_KEY, null, locale)
                : textOrEmpty("");
    }

    public String getEncrypted() {
        return encrypted
                ? AppliedEncryption.YES.getIsEncrypted(messageSource, locale)
                : AppliedEncryption.NO.getIsEncrypted(messageSource, locale);
    }

    /**
     * Owners, editors, viewers and previewers all follow this pattern: the full sorted list for a
     * full report, or at most MAX_ELEMENTS_TO_SHOW names plus ReportUtil's show-more text.
     */
    public String getOwners() {
        return fullReport
                ? getRolesAsString(owners)
                : ReportUtil.formatSetWithLimitedSizeAndShowMore(owners, MAX_ELEMENTS_TO_SHOW, messageSource, locale);
    }

    public String getEditors() {
        return fullReport
                ? getRolesAsString(editors)
                : ReportUtil.formatSetWithLimitedSizeAndShowMore(editors, MAX_ELEMENTS_TO_SHOW, messageSource, locale);
    }

    public String getViewers() {
        return fullReport
                ? getRolesAsString(viewers)
                : ReportUtil.formatSetWithLimitedSizeAndShowMore(viewers, MAX_ELEMENTS_TO_SHOW, messageSource, locale);
    }

    public String getPreviewers() {
        return fullReport
                ? getRolesAsString(previewers)
                : ReportUtil.formatSetWithLimitedSizeAndShowMore(previewers, MAX_ELEMENTS_TO_SHOW, messageSource, locale);
    }

    /**
     * Sorting gives a fixed order, since the iteration order of a Set is unspecified; an empty set
     * gives "-".
     */
    private String getRolesAsString(Set<String> roles) {
        return textOrEmpty(roles.stream().sorted().collect(Collectors.joining(", ")));
    }

    /**
     * Adds the sizes of the owner, editor and viewer sets only, so previewers are not counted, and
     * a name that appears in two sets is counted twice.
     */
    public int getTotalUsers() {
        return owners.size() + editors.size() + viewers.size();
    }

    public String getTotalFileSize() {
        return readableFileSize(totalFileSize);
    }

    public String textOrEmpty(String text) {
        return text.isEmpty() ? "-" : text;
    }

    /**
     * Uses powers of 1000. The unit index is floor(log10(size)/3), so 1,500,000 gives log10 ≈ 6.18
     * and index 2, which formats as "1.5 MB". Any value from 1 to 999 stays in B, and zero or a
     * negative value returns "0 B" before the logarithm is taken. The pattern keeps at most one
     * decimal digit and groups thousands. Long.MAX_VALUE gives index 6, which is the last entry in
     * the units array.
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0 B";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB", "PB", "EB"};
        int digitGroups = (int) (Math.log10(size)/Math.log10(1000));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1000, digitGroups)) + " " + units[digitGroups];
    }

}
