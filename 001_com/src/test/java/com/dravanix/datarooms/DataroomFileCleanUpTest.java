/*
 * Integration tests that each build a fresh owner and room, create files in set states (intended,
 * uploaded, chunked, shared or versioned), age some of them by a fixed duration, and then run
 * exactly one clean-up entry point. Survival is checked on two levels: the file row through the
 * file repository, and the stored content through the content or chunk lookup. The tests never
 * look at files created outside the test itself, so other data in the shared database does not
 * disturb them.
 */
package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.deletionperiod.application.DeleteFilesAfterPeriod;
import com.dravanix.dataroom.domain.file.application.FileCleanUpService;
import com.dravanix.dataroom.domain.file.application.fileversion.DeleteFileVersionsAfterExpirationPeriod;
import com.dravanix.dataroom.domain.file.model.DeleteFilesIfCriteriaFulfilled;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunks;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;

/**
 * The clean-up jobs of the data rooms: abandoned uploads (old and new clean-up), the deletion period of a data
 * room and the expiry of older file versions. A deleted file takes its stored content along.
 */
class DataroomFileCleanUpTest extends AbstractDataroomTest {

    @Autowired
    FileCleanUpService fileCleanUpService;

    @Autowired
    DeleteFilesIfCriteriaFulfilled deleteFilesIfCriteriaFulfilled;

    @Autowired
    DeleteFilesAfterPeriod deleteFilesAfterPeriod;

    @Autowired
    DeleteFileVersionsAfterExpirationPeriod deleteFileVersionsAfterExpirationPeriod;

    @Autowired
    FileContents fileContents;

    @Autowired
    FileContentChunks fileContentChunks;

    /**
     * Asks the repository afresh by id instead of trusting the File object held by the test, which
     * stays in memory after its row is gone; true while a row for that id still exists.
     */
    private boolean exists(File file) {
        return files.findById(file.id()).isPresent();
    }

    /**
     * The hours-based sweep. Four files are aged by 25 hours: three unshared ones in different
     * states and one shared one. The unshared ones must go together with their content, while the
     * shared one and an un-aged file stay. The fresh file shows that age matters, and the shared
     * one shows that status matters.
     */
    @Test
    void abandonedUploadsAreDeletedWithTheirContent() {
        var owner = user("owner");
        var room = ParentId.from(dataroom(unique("Room"), owner));
        File abandoned = intendFile(room, "abandoned.txt", 3, owner);
        File abandonedAfterUpload = intendFile(room, "uploaded.txt", 3, owner);
        upload(abandonedAfterUpload, owner, new byte[] {1, 2, 3});
        // The trailing true with version information makes this a chunked file, so its content
        // lives in the chunk store and is checked there below, not in the plain content store.
        File abandonedInChunks = intendFile(room, "chunks.bin", 3, owner, true, new FileVersionInformation(UUID.randomUUID(), 1));
        File shared = sharedFile(room, "shared.txt", owner, new byte[] {4});
        File fresh = intendFile(room, "fresh.txt", 3, owner);
        // The shared file is aged too, so its survival can only come from its shared status and
        // not from being young.
        for (File old : List.of(abandoned, abandonedAfterUpload, abandonedInChunks, shared)) {
            age(old, Duration.ofHours(25));
        }

        fileCleanUpService.deleteFilesOlderThanGivenHoursAndNotInStatusShared();

        assertThat(exists(abandoned)).isFalse();
        assertThat(exists(abandonedAfterUpload)).isFalse();
        assertThat(exists(abandonedInChunks)).isFalse();
        assertThat(fileContents.findForFile(abandoned.id())).isEmpty();
        assertThat(fileContents.findForFile(abandonedAfterUpload.id())).isEmpty();
        // Chunk content is looked up per file and offset; a three-byte file has only the chunk at
        // offset zero.
        assertThat(fileContentChunks.findFileContentChunkForFile(abandonedInChunks.id(), ChunkOffset.from(0).get())).isEmpty();
        assertThat(exists(shared)).isTrue();
        assertThat(fileContents.findForFile(shared.id())).isPresent();
        assertThat(exists(fresh)).isTrue();
    }

    /**
     * The criteria-based job takes explicit ids and ignores age, so nothing is aged here. An id
     * that matches no file is passed as well; the call must cope with it and still delete the
     * abandoned file while keeping the shared one.
     */
    @Test
    void newCleanUpDeletesOnlyUnsharedFiles() {
        var owner = user("owner");
        var room = ParentId.from(dataroom(unique("Room"), owner));
        File abandoned = intendFile(room, "abandoned.txt", 3, owner);
        File shared = sharedFile(room, "shared.txt", owner, new byte[] {4});

        deleteFilesIfCriteriaFulfilled.deleteFilesByFileIds(List.of(abandoned.id(), shared.id(), FileId.from(UUID.randomUUID())));

        assertThat(exists(abandoned)).isFalse();
        assertThat(fileContents.findForFile(abandoned.id())).isEmpty();
        assertThat(exists(shared)).isTrue();
    }

    @Test
    void filesOlderThanTheDeletionPeriodOfTheirDataroomAreDeleted() {
        var owner = user("owner");
        // The fourth argument gives this room a deletion period of 7 days, as the assertions below
        // show; the second room gets none.
        var withPeriod = ParentId.from(dataroom(unique("Room"), owner, 7, null));
        var withoutPeriod = ParentId.from(dataroom(unique("Room"), owner));
        byte[] content = "x".getBytes(StandardCharsets.UTF_8);
        File expired = sharedFile(withPeriod, "expired.txt", owner, content);
        File recent = sharedFile(withPeriod, "recent.txt", owner, content);
        File keptForever = sharedFile(withoutPeriod, "kept.txt", owner, content);
        // The ages 8 and 6 days fall on either side of the seven-day period. The 800 days in the
        // room without a period show that a missing period means the file is never removed,
        // however old it is.
        age(expired, Duration.ofDays(8));
        age(recent, Duration.ofDays(6));
        age(keptForever, Duration.ofDays(800));

        deleteFilesAfterPeriod.deleteFilesOlderThanDeletionPeriod();

        assertThat(exists(expired)).isFalse();
        assertThat(fileContents.findForFile(expired.id())).isEmpty();
        assertThat(exists(recent)).isTrue();
        assertThat(exists(keptForever)).isTrue();
    }

    @Test
    void olderFileVersionsExpireButTheLatestStays() {
        var owner = user("owner");
        // Here the fifth argument is set instead, and it governs version expiry. Both versions
        // below are older than 30 days.
        var room = ParentId.from(dataroom(unique("Room"), owner, null, 30));
        // Both files carry this version-set id with numbers 1 and 2, which makes them two versions
        // of one file rather than two separate files.
        UUID versionSet = UUID.randomUUID();
        File first = intendFile(room, "plan.txt", 1, owner, false, new FileVersionInformation(versionSet, 1));
        upload(first, owner, new byte[] {1});
        share(first);
        File second = intendFile(room, "plan.txt", 1, owner, false, new FileVersionInformation(versionSet, 2));
        upload(second, owner, new byte[] {2});
        share(second);
        // Both ages exceed the 30 days, so the second version surviving shows that the latest
        // version is kept whatever its age, and only older versions expire.
        age(first, Duration.ofDays(40));
        age(second, Duration.ofDays(35));

        deleteFileVersionsAfterExpirationPeriod.deleteFileVersionsOlderThanExpirationPeriod();

        assertThat(exists(first)).isFalse();
        assertThat(exists(second)).isTrue();
    }
}
