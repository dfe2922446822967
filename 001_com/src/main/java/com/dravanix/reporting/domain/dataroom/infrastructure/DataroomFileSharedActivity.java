package com.dravanix.reporting.domain.dataroom.infrastructure;

import com.dravanix.util.NativeQueryUtil;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.UUID;

import reactor.util.annotation.Nullable;

/**
 * One row per dataroom, parent folder and sharer, covering the files shared or made accessible in
 * the window.
 */
public record DataroomFileSharedActivity(UUID dataroomId,
                                         String dataroomName,
                                         UUID parentId,
                                         @Nullable
                                         String parentFolderName,
                                         UUID sharerId, //supposed to have secuTransferUserId
                                         String sharerName,
                                         long numberOfFilesShared,
                                         @Nullable
                                         String namesOfFilesShared,
                                         Instant latestFileSharedAt) {
    /**
     * Used as sharerName when no user row matches the sharer, or that user has no username.
     */
    public static final String SHARER_NO_LONGER_IN_SYSTEM_CONSTANT = "__NO_LONGER_IN_SYSTEM__";
    final static String FILE_SHARED_AFTER_PARAM = "fileSharedAfter";
    final static String SHARED_BEFORE_OR_ON_PARAM = "sharedBeforeOrOn";

    /**
     * The placeholders are replaced below, so the constant and the parameter names are defined
     * only once. sharerName is the full name only when both first and last name are non-empty. For
     * example, first "Ann" with an empty last name falls back to the username. namesOfFilesShared
     * joins names with commas, so a name that contains a comma cannot be told apart from two
     * names. latestFileSharedAt is the later of the two maxima; when that comparison is null, the
     * SHAREDAT maximum is used, or the MADEACCESSIBLEAT maximum when there is no SHAREDAT. The
     * state decides which timestamp is filtered: SHAREDAT for
     * SHARED, MADEACCESSIBLEAT for ACCESSIBLE.
     */
    final static String QUERY = """
            select
            f.CONTAININGDATAROOM as `dataroomId`,
            d.NAME as `dataroomName`,
            f.PARENTID as `parentId`,
            fo.NAME as `parentFolderName`,
            f.SHARER as `sharerId`,
            ANY_VALUE(
              case when
                (u.FIRSTNAME is not null and u.FIRSTNAME != ''
                and u.LASTNAME is not null and u.LASTNAME != '')
              then
                concat(u.FIRSTNAME, ' ', u.LASTNAME)
              else
                coalesce(u.USERNAME, '__CONST_0__')
            end) as `sharerName`,
            count(f.ID) as `numberOfFilesShared`,
            group_concat(f.NAME separator ',') as `namesOfFilesShared`,
            ANY_VALUE(case when
              max(f.MADEACCESSIBLEAT) >= max(f.SHAREDAT)
            then
              max(f.MADEACCESSIBLEAT)
            else
              coalesce(max(f.SHAREDAT), max(f.MADEACCESSIBLEAT))
            end) as `latestFileSharedAt`
            from FILEDATABASEENTITY f
            left join DATAROOMDATABASEENTITY d
              on f.CONTAININGDATAROOM = d.DATAROOMID
            left join FOLDERDATABASEENTITY fo
              on f.PARENTID = fo.FOLDERID
            left join USER u
              on f.SHARER = UUID_TO_BIN(u.UUID)
            where
              (f.STATE = 'SHARED' and
              f.SHAREDAT > __PARAM_0__
              and f.SHAREDAT <= __PARAM_1__)
            OR
              (f.STATE = 'ACCESSIBLE' and
              f.MADEACCESSIBLEAT > __PARAM_0__
              and f.MADEACCESSIBLEAT <= __PARAM_1__)
            group by
              f.CONTAININGDATAROOM,
              f.PARENTID,
              f.SHARER
            """
            .replace("__CONST_0__", SHARER_NO_LONGER_IN_SYSTEM_CONSTANT)
            .replace("__PARAM_0__", ":" + FILE_SHARED_AFTER_PARAM)
            .replace("__PARAM_1__", ":" + SHARED_BEFORE_OR_ON_PARAM);

    /**
     * Indexes follow the select order. Positions 0, 2 and 4 hold binary UUIDs, 3 and 7 may be
     * null, and 8 is a Timestamp or, where ANY_VALUE is MariaDB's text-returning stand-in, its text.
     */
    static DataroomFileSharedActivity from(Object[] o) {
        return new DataroomFileSharedActivity(
                NativeQueryUtil.asUuid((byte[]) o[0]),
                (String) o[1],
                NativeQueryUtil.asUuid((byte[]) o[2]),
                (String) o[3],
                NativeQueryUtil.asUuid((byte[]) o[4]),
                (String) o[5],
                NativeQueryUtil.asLong(o[6]),
                (String) o[7],
                Timestamp.valueOf(o[8].toString()).toInstant());
    }

}
