/*
 * Holds one row of the dataroom report together with the native SQL that produces it. BASE_QUERY
 * lists each dataroom joined to its creator's user record, and from maps that row by select
 * position into the record.
 */
package com.dravanix.reporting.domain.dataroom.infrastructure;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.util.NativeQueryUtil;

import java.util.UUID;

public record DataroomReportDetail(UUID dataroomId,
                                   String dataroomName,
                                   boolean encrypted,
                                   UniformPreciseTime createdAt,
                                   SecutransferUserId createdByID,
                                   String createdByEmail,
                                   boolean deletionPeriod) {
    /**
     * Callers append an ORDER BY directly after this text, so it must end at the GROUP BY. The
     * left join compares the creator id, converted to text, with USER.UUID; no matching user gives
     * a null email.
     */
    final static String BASE_QUERY = """
             SELECT
                dr.DATAROOMID,
                dr.NAME,
                dr.ENCRYPTED,
                dr.CREATEDAT,
                BIN_TO_UUID(dr.CREATEDBYSECUTRANSFERUSERID),
                u.ADDRESS,
                dr.DELETIONPERIOD
            from DATAROOMDATABASEENTITY dr
                     left join USER u on u.UUID = BIN_TO_UUID(dr.CREATEDBYSECUTRANSFERUSERID)
            GROUP BY dr.NAME, dr.DATAROOMID, CREATEDAT, u.ADDRESS
            """;

    /**
     * deletionPeriod is true whenever DELETIONPERIOD is non-null, whatever its value; o[4] already
     * arrives as text from BIN_TO_UUID.
     */
    static DataroomReportDetail from(Object[] o) {
        return new DataroomReportDetail(
                NativeQueryUtil.asUuid((byte[]) o[0]),
                (String) o[1],
                (Boolean) o[2],
                NativeQueryUtil.asUniformPreciseTime(o[3]),
                SecutransferUserId.from(UUID.fromString((String) o[4])),
                (String)o[5],
                o[6] != null);
    }
}
