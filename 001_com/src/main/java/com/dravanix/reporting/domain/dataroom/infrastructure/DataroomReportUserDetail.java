/*
 * Holds one user's assigned role in a dataroom for the report, with the native query that lists
 * them for given dataroom ids.
 */
package com.dravanix.reporting.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.util.NativeQueryUtil;

import java.util.UUID;

public record DataroomReportUserDetail(UUID dataroomId, String email, AccessRoleName accessRoleName) {
    /**
     * The inner join drops assignments whose user has no USER row.
     */
    final static String QUERY = """
            SELECT
                FORDATAROOMID, u.ADDRESS, ACCESSROLENAME
            FROM ASSIGNEDACCESSROLEDATABASEENTITY a
            INNER JOIN USER u on (BIN_TO_UUID(a.TOSECUTRANSFERUSERID) = u.UUID)
            WHERE FORDATAROOMID IN :dataroomIds
            """;

    /**
     * ACCESSROLENAME must match an AccessRoleName constant exactly, or valueOf throws.
     */
    public static DataroomReportUserDetail from(Object[] o) {
        return new DataroomReportUserDetail(
                NativeQueryUtil.asUuid((byte[]) o[0]),
                (String) o[1],
                AccessRoleName.valueOf((String) o[2]));
    }
}
