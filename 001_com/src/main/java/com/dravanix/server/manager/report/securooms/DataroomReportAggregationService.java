/*
 * Builds one page of dataroom report rows. It fetches the page's dataroom details, then makes
 * batch lookups for the whole page: file totals, user emails grouped by access role, and
 * deleted-user records for creators without an email. Each detail is then joined with those maps,
 * keyed by dataroom UUID or creator id, into a DataroomReportDataItem. Each user appears only
 * under their highest-priority role. getDataroomTotalRows returns the overall count separately so
 * callers can page through results.
 */
package com.dravanix.server.manager.report.securooms;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.application.ContentService;
import com.dravanix.dataroom.domain.file.model.FilesDetail;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomReportDetail;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomReportUserDetail;
import com.dravanix.user.domain.user.application.IDeletedUsersService;
import com.dravanix.user.domain.user.model.DeletedUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.MessageSource;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service("dataroomReportAggregationService")
@AllArgsConstructor
public class DataroomReportAggregationService {

    private IDataroomsReportService dataroomsReportService;

    private ContentService fileContentService;

    private IDeletedUsersService deletedUsersService;

    private static final String EMPTY = "";

    /**
     * A lower number means a higher priority, so OWNER wins over EDITOR, VIEWER and PREVIEWER. A
     * role missing from this map sorts last through Integer.MAX_VALUE.
     */
    private static final Map<AccessRoleName, Integer> ROLE_PRIORITIES = Map.of(
            AccessRoleName.OWNER, 1,
            AccessRoleName.EDITOR, 2,
            AccessRoleName.VIEWER, 3,
            AccessRoleName.PREVIEWER, 4
    );

    public List<DataroomReportDataItem> getDataroomReportRows(Pageable pageable, MessageSource messageSource,
                                                              Locale locale, boolean fullReport) {
        // The page of details drives everything else. The file, user and deleted-user lookups only
        // cover the datarooms returned here.
        List<DataroomReportDetail> dataroomReportDetails = dataroomsReportService.getDataroomReportDetails(pageable);
        List<DataroomId> dataroomIds = extractDataroomIds(dataroomReportDetails);

        // toMap is called without a merge function, so two FilesDetail entries with the same
        // parent id would make it throw IllegalStateException.
        Map<UUID, FilesDetail> dataroomFilesMap = mapFileDetailsById(fileContentService.getFileDetailsForDatarooms(dataroomIds));
        Map<UUID, Map<AccessRoleName, Set<String>>> dataroomUsers = getDataroomUsers(dataroomReportDetails);

        final Map<SecutransferUserId, DeletedUser> deletedUserIds = getDeletedUserDetails(dataroomReportDetails);

        return dataroomReportDetails.stream()
                .map(dataroomDetail -> {
                    // A dataroom with no file details is reported with a file count and total size
                    // of zero.
                    FilesDetail fileDetail = dataroomFilesMap.getOrDefault(dataroomDetail.dataroomId(),
                            new FilesDetail(dataroomDetail.dataroomId(), 0, 0));
                    // A null creator email marks a deleted creator. The email then comes from the
                    // deleted-user records, or is empty when no record exists.
                    final var userId = dataroomDetail.createdByEmail() != null ? dataroomDetail.createdByEmail()
                            : getDeletedUserEmail(dataroomDetail, deletedUserIds);
                    Map<AccessRoleName, Set<String>> userMap = dataroomUsers.getOrDefault(dataroomDetail.dataroomId(), Map.of());
                    Map<AccessRoleName, Set<String>> dataroomReportUsers = extractUsers(userMap);

                    return new DataroomReportDataItem(messageSource, locale, dataroomDetail.dataroomId(),
                            dataroomDetail.dataroomName(), dataroomDetail.encrypted(),
                            new DataroomCreator(userId, dataroomDetail.createdByEmail() == null),
                            dataroomDetail.createdAt(),
                            dataroomReportUsers.get(AccessRoleName.OWNER),
                            dataroomReportUsers.get(AccessRoleName.EDITOR),
                            dataroomReportUsers.get(AccessRoleName.VIEWER),
                            dataroomReportUsers.get(AccessRoleName.PREVIEWER),
                            fileDetail.getTotalFileCount(), fileDetail.getTotalFileSize(), fullReport,
                            dataroomDetail.deletionPeriod());
                }).toList();
    }

    private Map<AccessRoleName, Set<String>> extractUsers(Map<AccessRoleName, Set<String>> userMap) {
        // This set is shared across the per-role lambda calls. It relies on the sequential stream
        // visiting roles in sorted priority order, so earlier roles claim their users first.
        Set<String> assignedUsers = new HashSet<>();
        // For example, an email listed under both OWNER and VIEWER is kept only in the OWNER set.
        // Every enum value gets an entry, an empty set when no user is listed, so the lookups for
        // each role return a set rather than null. The merge function is never used because
        // values() holds no duplicates.
        return Arrays.stream(AccessRoleName.values())
                .sorted(Comparator.comparingInt(role -> ROLE_PRIORITIES.getOrDefault(role, Integer.MAX_VALUE)))
                .collect(Collectors.toMap(Function.identity(), role -> {
                    Set<String> usersForRole = userMap.getOrDefault(role, Collections.emptySet()).stream()
                            .filter(user -> !assignedUsers.contains(user)).collect(Collectors.toSet());
                    assignedUsers.addAll(usersForRole);
                    return usersForRole;
                }, (l, r) -> r, LinkedHashMap::new));
    }

    @NotNull
    private Map<UUID, Map<AccessRoleName, Set<String>>> getDataroomUsers(List<DataroomReportDetail> dataroomReportDetails) {
        // This is a second batch query for the same page of dataroom ids. Its rows are grouped by
        // dataroom, then by role, into sets of emails, so a repeated email under one role
        // collapses to a single entry.
        List<DataroomReportUserDetail> dataroomUserDetails = dataroomsReportService
                .getDataroomReportUsersDetail(extractDataroomIds(dataroomReportDetails));
        return dataroomUserDetails.stream()
                .collect(Collectors.groupingBy(DataroomReportUserDetail::dataroomId,
                        Collectors.groupingBy(DataroomReportUserDetail::accessRoleName,
                                Collectors.mapping(DataroomReportUserDetail::email, Collectors.toSet())))
                );
    }

    private static String getDeletedUserEmail(DataroomReportDetail dataroomDetail, Map<SecutransferUserId, DeletedUser> deletedUserIds) {
        // The lookup is by the creator's user id. A miss yields the empty string rather than null.
        final var deletedUser = deletedUserIds.get(dataroomDetail.createdByID());
        if (deletedUser == null) {
            return EMPTY;
        }
        return deletedUser.email();
    }

    @NotNull
    private Map<SecutransferUserId,DeletedUser> getDeletedUserDetails(List<DataroomReportDetail> dataroomReportDetails) {
        // Only creators whose email is null are looked up as deleted users.
        final List<SecutransferUserId> secutransferUserIds =
                dataroomReportDetails.stream().filter(dd -> dd.createdByEmail() == null).map(DataroomReportDetail::createdByID).toList();

        // If the service returns the same user id twice, the first record is kept.
        return deletedUsersService.getDeletedUsersDetails(secutransferUserIds)
                .stream().collect(Collectors.toMap(DeletedUser::secutransferUserId,
                        deletedUser -> deletedUser, (existing, replacement) -> existing));
    }

    /**
     * The count comes straight from the report service and does not depend on any pageable, so it
     * gives the total across all pages.
     */
    public long getDataroomTotalRows() {
        return dataroomsReportService.getTotalCount();
    }



    private List<DataroomId> extractDataroomIds(List<DataroomReportDetail> dataroomReportDetails) {
        // Each detail's dataroom UUID is wrapped in a DataroomId. The result keeps the order of
        // the details.
        return dataroomReportDetails.stream().map(dataroomDetail -> DataroomId.from(dataroomDetail.dataroomId())).toList();
    }

    private Map<UUID, FilesDetail> mapFileDetailsById(List<FilesDetail> fileContentDetails) {
        return fileContentDetails.stream().collect(Collectors.toMap(FilesDetail::getParentId, Function.identity()));
    }
}
