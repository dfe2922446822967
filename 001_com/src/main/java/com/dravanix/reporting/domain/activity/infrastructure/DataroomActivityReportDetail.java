/*
 * Carries one row of the combined activity query and converts the raw native-query result into it.
 * UNION_QUERY merges file activity, dataroom activity and file-type activity-log rows into eleven
 * common columns, tagging each row with an ACTIVITY literal, and from reads those columns by
 * position into the record's fields. The column order of the query and the indexes in from must
 * stay in step.
 */
package com.dravanix.reporting.domain.activity.infrastructure;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.util.NativeQueryUtil;

import java.util.UUID;

public record DataroomActivityReportDetail(
        UUID dataroomId,
        String dataroomName,
        UniformPreciseTime happenedAt,
        String type,
        String activity,
        String fileName,
        String userEmail,
        String filePath,
        String previousValue,
        String newValue,
        Integer version
) {
    /**
     * Expects exactly the eleven columns of UNION_QUERY in their select order; a reordered or
     * added column in the query shifts every later index and breaks the casts.
     */
    public static DataroomActivityReportDetail from(Object[] objects) {
        return new DataroomActivityReportDetail(
                NativeQueryUtil.asUuid((byte[]) objects[0]),
                (String) objects[1],
                NativeQueryUtil.asUniformPreciseTime(objects[2]),
                (String) objects[3],
                (String) objects[4],
                (String) objects[5],
                (String) objects[6],
                (String) objects[7],
                (String) objects[8],
                (String) objects[9],
                NativeQueryUtil.asInteger(objects[10])
        );
    }

    /**
     * Each branch fills the columns its table lacks with NULL so the UNION ALL lines up, and
     * BETWEEN makes both ends of the range inclusive. The final ORDER BY sorts the whole union
     * newest first, and the text ends there because the caller appends LIMIT and OFFSET.
     */
    public static final String UNION_QUERY = """
            (SELECT
              NULL AS DATAROOMID,
              drf.DATAROOMNAME,
              drf.HAPPENEDAT,
              drf.TYPE,
              'FILE_ACTIVITY' as ACTIVITY,
              drf.FILENAME,
              drf.USEREMAIL,
              drf.FILEPATH,
              NULL AS previousValue,
              NULL AS newValue,
              drf.FILEVERSION
            FROM DATAROOM_FILEACTIVITY drf
            WHERE drf.HAPPENEDAT BETWEEN :startDate AND :endDate
            )
            UNION ALL
            (SELECT
              dra.DATAROOMID,
              dra.DATAROOMNAME,
              dra.HAPPENEDAT,
              dra.TYPE,
              'DATAROOM_ACTIVITY' as ACTIVITY,
              NULL AS fileName,
              dra.USEREMAIL,
              NULL AS filePath,
              dra.PREVIOUSVALUE,
              dra.NEWVALUE,
              NULL AS fileVersion
            FROM DATAROOM_ACTIVITY dra
            WHERE dra.HAPPENEDAT BETWEEN :startDate AND :endDate
            )
            UNION ALL
            (SELECT
              al.DATAROOM_ID AS DATAROOMID,
              al.DATAROOM_NAME AS DATAROOMNAME,
              al.HAPPENEDAT,
              al.EVENT_TYPE AS TYPE,
              'ACTIVITY_LOG' as ACTIVITY,
              al.CONTENT_NAME AS fileName,
              al.USEREMAIL,
              al.CONTENT_PATH AS filePath,
              al.PREVIOUSVALUE AS previousValue,
              al.ACTIVITYVALUE AS newValue,
              NULL AS fileVersion
            FROM ACTIVITY_LOG al
            WHERE al.HAPPENEDAT BETWEEN :startDate AND :endDate
            AND al.CONTENT_TYPE = 'FILE'
            )
            ORDER BY happenedAt DESC
            """;
}
