/*
 * Immutable record of one file download: who downloaded which version of which file, where the
 * file lay, and when. Lombok's @Value makes the fields private and final with getters. The private
 * all-args constructor means instances are made through from, which packs the version set id and
 * version number into one FileVersionInformation. @NonNull makes construction throw
 * NullPointerException for a null in any field except dataroomName.
 */
package com.dravanix.dataroom.domain.activity.model.fileactivity;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.FilePath;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformation;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user downloaded one version of a file. The dataroom name is null when the dataroom could not
 * be found at download time.
 */
@Value
@AllArgsConstructor(access = PRIVATE)
public class FileDownloadedByUserActivity {

    @NonNull
    FileId fileId;

    @NonNull
    FileVersionInformation fileVersionInformation;

    @NonNull
    FileSystemCompatibleName fileName;

    @NonNull
    FilePath filePath;

    FileSystemCompatibleName dataroomName;

    @NonNull
    SecutransferUserId downloadedBy;

    /**
     * The full name and email are held next to the user id, so code reading the entry gets them
     * without a user lookup.
     */
    @NonNull
    SecutransferUserFullName downloadedByFullName;

    @NonNull
    SecutransferUserEmail downloadedByEmail;

    @NonNull
    UniformPreciseTime happenedAt;

    @NonNull
    DataroomId inDataroom;

    /**
     * The argument order differs from the field order: the version set id comes before fileId, and
     * the int version number follows it. Both are combined into the fileVersionInformation field,
     * which is why callers pass them separately.
     */
    public static FileDownloadedByUserActivity from(final UUID fileVersionSetId,
                                                    final FileId fileId,
                                                    final int fileVersion,
                                                    final FileSystemCompatibleName fileName,
                                                    final FilePath filePath,
                                                    final FileSystemCompatibleName dataroomName,
                                                    final SecutransferUserId downloadedBy,
                                                    final SecutransferUserFullName downloadedByFullName,
                                                    final SecutransferUserEmail downloadedByEmail,
                                                    final UniformPreciseTime happenedAt,
                                                    final DataroomId inDataroom) {
        return new FileDownloadedByUserActivity(fileId, new FileVersionInformation(fileVersionSetId, fileVersion),
                fileName, filePath, dataroomName, downloadedBy, downloadedByFullName, downloadedByEmail, happenedAt,
                inDataroom);
    }
}
