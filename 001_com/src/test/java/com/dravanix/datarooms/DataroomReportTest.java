/*
 * Integration tests for the room reports: the paged room overview with its member columns and file
 * totals, the query for files shared within a time window, and the activity report. Room and file
 * data are built through the base-class helpers and filtered by a unique name prefix or room id,
 * so rows left by other tests are ignored. The activity report tests instead insert rows with
 * plain SQL at a random hour of an old ten-year span and then query exactly that hour.
 */
package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import jakarta.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileMadeAccessible;
import com.dravanix.dataroom.domain.file.model.FileUploaded;
import com.dravanix.reporting.domain.activity.application.ActivityReportService;
import com.dravanix.reporting.domain.activity.infrastructure.DataroomActivityReportDetailsDatabaseRepository;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomFileActivities;
import com.dravanix.server.manager.report.files.ActivityReportDataItem;
import com.dravanix.server.manager.report.generic.ReportDateRangeFilters;
import com.dravanix.server.manager.report.securooms.DataroomReportAggregationService;
import com.dravanix.server.manager.report.securooms.DataroomReportDataItem;
import com.dravanix.user.domain.user.model.SecutransferUserId;

/**
 * §1.6 reporting: the data room reports read the data room tables with native SQL on MariaDB.
 */
class DataroomReportTest extends AbstractDataroomTest {

    @Autowired
    DataroomReportAggregationService dataroomReportAggregationService;

    @Autowired
    DataroomFileActivities dataroomFileActivities;

    @Autowired
    ActivityReportService activityReportService;

    @Autowired
    MessageSource messageSource;

    @Autowired
    EntityManager entityManager;

    /**
     * Room A has a deletion period, three room-wide members and one folder role; room B has none
     * of these and is created by the editor.
     */
    @Test
    void dataroomReportRowsShowCreatorMembersAndFiles() {
        var owner = user("owner");
        var editor = user("editor");
        var previewer = user("previewer");
        var prefix = unique("Report");
        var withPeriod = dataroom(prefix + "-A", owner, 30, null);
        var withoutPeriod = dataroom(prefix + "-B", editor);
        assignRole(withPeriod, owner, AccessRoleName.OWNER, owner);
        assignRole(withPeriod, editor, AccessRoleName.EDITOR, owner);
        assignRole(withPeriod, previewer, AccessRoleName.PREVIEWER, owner);
        // The previewer also holds a viewer role on a folder. The assertions expect the Previewers
        // column to show "-" and the Viewers column to show that user.
        assignFolderRole(folder("Inbox", ParentId.from(withPeriod)), previewer, AccessRoleName.VIEWER, owner);
        sharedFile(ParentId.from(withPeriod), "a.txt", owner, new byte[1500]);
        sharedFile(ParentId.from(withPeriod), "b.txt", owner, new byte[500]);
        // This file is never shared, so its 7000 bytes stay out of the totals. Those come to two
        // files of 1500 + 500 = 2000 bytes, shown as "2 kB".
        intendFile(ParentId.from(withPeriod), "not-yet-shared.txt", 7000, owner);

        // The report is unpaged and sorted by NAME, and the prefix filter keeps only this test's
        // rooms, A before B.
        var rows = dataroomReportAggregationService.getDataroomReportRows(Pageable.unpaged(Sort.by("NAME")), messageSource,
                Locale.ENGLISH, true).stream().filter(row -> row.getName().startsWith(prefix)).toList();

        assertThat(rows).extracting(DataroomReportDataItem::getName).containsExactly(prefix + "-A", prefix + "-B");
        DataroomReportDataItem first = rows.get(0);
        assertThat(first.getId()).isEqualTo(withPeriod.getId());
        assertThat(first.getCreatedBy()).isEqualTo(owner.getEmail().getEmail());
        assertThat(first.getOwners()).isEqualTo(owner.getEmail().getEmail());
        assertThat(first.getEditors()).isEqualTo(editor.getEmail().getEmail());
        assertThat(first.getPreviewers()).isEqualTo("-");
        assertThat(first.getViewers()).isEqualTo(previewer.getEmail().getEmail());
        assertThat(first.getTotalFileCount()).isEqualTo(2);
        assertThat(first.getTotalFileSize()).isEqualTo("2 kB");
        // Only checked as set, not for its exact text.
        assertThat(first.getDeletionPeriod()).isNotEqualTo("-");
        DataroomReportDataItem second = rows.get(1);
        assertThat(second.getCreatedBy()).isEqualTo(editor.getEmail().getEmail());
        assertThat(second.getTotalFileCount()).isZero();
        assertThat(second.getDeletionPeriod()).isEqualTo("-");
    }

    /**
     * Three files are shared inside the window, two in the Minutes folder and one in the room
     * root. They come back as two activities, one for each parent folder, each carrying a count,
     * comma-joined names, the sharer and the latest share time.
     */
    @Test
    void filesSharedInAWindowAreGroupedByFolderAndSharer() {
        var owner = user("owner");
        var viewer = user("viewer");
        var minutesReader = user("reader");
        var otherFolderReader = user("other");
        var dataroom = dataroom(unique("Shared"), owner);
        var folder = folder("Minutes", ParentId.from(dataroom));
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        assignRole(dataroom, viewer, AccessRoleName.VIEWER, owner);
        assignFolderRole(folder, minutesReader, AccessRoleName.VIEWER, owner);
        assignFolderRole(folder("Other", ParentId.from(dataroom)), otherFolderReader, AccessRoleName.VIEWER, owner);
        // One second of slack on each side keeps every share inside the window.
        Instant before = Instant.now().minusSeconds(1);
        sharedFile(folder, "january.txt", owner, new byte[] {1});
        sharedFile(folder, "february.txt", owner, new byte[] {2});
        sharedFile(ParentId.from(dataroom), "agenda.txt", owner, new byte[] {3});
        Instant after = Instant.now().plusSeconds(1);

        var activities = dataroomFileActivities.findDataroomFileSharedActivities(before, after, 1000).stream()
                .filter(activity -> activity.dataroomId().equals(dataroom.getId())).toList();

        assertThat(activities).hasSize(2);
        var inFolder = activities.stream().filter(activity -> folder.getId().equals(activity.parentId())).findFirst().orElseThrow();
        assertThat(inFolder.parentFolderName()).isEqualTo("Minutes");
        assertThat(inFolder.numberOfFilesShared()).isEqualTo(2);
        // The names arrive as one comma-separated string whose order is not fixed.
        assertThat(inFolder.namesOfFilesShared().split(",")).containsExactlyInAnyOrder("january.txt", "february.txt");
        assertThat(inFolder.sharerId()).isEqualTo(owner.getId().getId());
        assertThat(inFolder.latestFileSharedAt()).isBetween(before, after);
        // the notification job tells everyone with access to the folder, except the sharer
        assertThat(assignedAccessRoles.findIdOfAccesseesToParentExceptFor(inFolder.parentId(),
                SecutransferUserId.from(inFolder.sharerId()))).containsExactlyInAnyOrder(viewer.getId(), minutesReader.getId());
        // Files were shared after the window's start, so the first check is false; none were
        // shared after its end.
        assertThat(dataroomFileActivities.isNoFileSharedSince(before)).isFalse();
        assertThat(dataroomFileActivities.isNoFileSharedSince(after)).isTrue();
    }

    /**
     * A file that only gets the uploaded and made-accessible events, without share, still appears
     * once, with a time inside the window.
     */
    @Test
    void filesOnlyMadeAccessibleInAWindowAreListedWithTheirTime() {
        var owner = user("owner");
        var dataroom = dataroom(unique("Accessible"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        Instant before = Instant.now().minusSeconds(1);
        File file = intendFile(ParentId.from(dataroom), "sealed.txt", 1, owner);
        upload(file, owner, new byte[] {1});
        files.trigger(FileUploaded.now(file.id()));
        files.trigger(FileMadeAccessible.now(file.id()));
        Instant after = Instant.now().plusSeconds(1);

        var activities = dataroomFileActivities.findDataroomFileSharedActivities(before, after, 1000).stream()
                .filter(activity -> activity.dataroomId().equals(dataroom.getId())).toList();

        assertThat(activities).singleElement()
                .satisfies(activity -> assertThat(activity.latestFileSharedAt()).isBetween(before, after));
    }

    @Test
    void activityReportListsFileAndDataroomActivitiesOfTheRange() {
        // a random hour long ago, so that the rows of other runs stay out of the range
        Instant from = Instant.parse("2001-01-01T00:00:00Z")
                .plus(ThreadLocalRandom.current().nextInt(0, 24 * 365 * 10), ChronoUnit.HOURS);
        // The range is one hour long. Rows at +60, +120 and +180 seconds fall inside it, while the
        // UPLOAD row at 60 seconds past the end falls outside.
        Instant to = from.plus(Duration.ofHours(1));
        var room = unique("Activity");
        sql("insert into DATAROOM_FILEACTIVITY (HAPPENEDAT, DATAROOMNAME, FILENAME, FILEPATH, TYPE, USEREMAIL, FILEVERSION)"
                + " values (?, ?, 'offer.pdf', '/Offers', 'DOWNLOAD', 'reader@datarooms.example.com', 1)",
                Timestamp.from(from.plusSeconds(60)), room);
        // With a null user email the author is expected as the automatic-deletion system author.
        // The null previous value appears as 0 in the activity text.
        sql("insert into DATAROOM_ACTIVITY (HAPPENEDAT, DATAROOMID, DATAROOMNAME, TYPE, PREVIOUSVALUE, NEWVALUE, USEREMAIL)"
                + " values (?, ?, ?, 'DELETION_PERIOD_UPDATED', null, '30', null)",
                Timestamp.from(from.plusSeconds(120)), bytes(UUID.randomUUID()), room);
        // This activity log row is missing from both the list and the count below.
        sql("insert into ACTIVITY_LOG (HAPPENEDAT, DATAROOM_NAME, EVENT_TYPE, CONTENT_TYPE, CONTENT_NAME, ACTIVITYVALUE)"
                + " values (?, ?, 'STATUS_SET', 'FILE', 'offer.pdf', 'APPROVED')", Timestamp.from(from.plusSeconds(180)), room);
        sql("insert into DATAROOM_FILEACTIVITY (HAPPENEDAT, DATAROOMNAME, FILENAME, TYPE, USEREMAIL)"
                + " values (?, ?, 'late.pdf', 'UPLOAD', 'reader@datarooms.example.com')", Timestamp.from(to.plusSeconds(60)), room);
        var range = new ReportDateRangeFilters(from, to);

        var items = activityReportService.findDataroomActivityDetails(range, Pageable.ofSize(10), messageSource, Locale.ENGLISH);

        // newest first; the activity log (file classification and status) is left out while its release flag is off
        assertThat(items).extracting(ActivityReportDataItem::getActivity, ActivityReportDataItem::getAuthor,
                ActivityReportDataItem::getFilename).containsExactly(
                        tuple("Deletion period changed from 0 to 30", "System (automatic deletion)",
                                "n.a."),
                        tuple("Downloaded", "reader@datarooms.example.com", "offer.pdf"));
        // The count matches the listed items: two, not the three rows inside the range.
        assertThat(activityReportService.getActivitiesCountByDateRange(range)).isEqualTo(2);
    }

    @Test
    void activityReportWithClassificationCountsTheActivityLogRowsItLists() {
        // The same random old hour as in the previous test keeps this test's rows apart from those
        // of other runs.
        Instant from = Instant.parse("2001-01-01T00:00:00Z")
                .plus(ThreadLocalRandom.current().nextInt(0, 24 * 365 * 10), ChronoUnit.HOURS);
        Instant to = from.plus(Duration.ofHours(1));
        var room = unique("Classified");
        sql("insert into DATAROOM_FILEACTIVITY (HAPPENEDAT, DATAROOMNAME, FILENAME, FILEPATH, TYPE, USEREMAIL, FILEVERSION)"
                + " values (?, ?, 'offer.pdf', '/Offers', 'DOWNLOAD', 'reader@datarooms.example.com', 1)",
                Timestamp.from(from.plusSeconds(60)), room);
        sql("insert into ACTIVITY_LOG (HAPPENEDAT, DATAROOM_NAME, EVENT_TYPE, CONTENT_TYPE, CONTENT_NAME, ACTIVITYVALUE)"
                + " values (?, ?, 'STATUS_SET', 'FILE', 'offer.pdf', 'APPROVED')", Timestamp.from(from.plusSeconds(120)), room);
        sql("insert into ACTIVITY_LOG (HAPPENEDAT, DATAROOM_NAME, EVENT_TYPE, CONTENT_TYPE, CONTENT_NAME, ACTIVITYVALUE)"
                + " values (?, ?, 'STATUS_SET', 'FOLDER', 'Offers', 'APPROVED')", Timestamp.from(from.plusSeconds(180)), room);
        // Built by hand with true as the second argument rather than taken as the bean; the
        // assertions show that this setting adds the file entries of the activity log.
        var withClassification = new DataroomActivityReportDetailsDatabaseRepository(entityManager, true);

        var rows = withClassification.findDataroomActivityDetails(from, to, Pageable.ofSize(10));

        // only the file entries of the activity log are listed, so only they are counted
        assertThat(rows).hasSize(2);
        // One file activity plus one activity log file entry gives two rows. The folder entry is
        // neither listed nor counted, so the count equals the row count.
        assertThat(withClassification.getTotalCountByDateRange(new ReportDateRangeFilters(from, to))).isEqualTo(rows.size());
    }
}
