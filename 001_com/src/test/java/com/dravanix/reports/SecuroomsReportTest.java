/*
 * Puts one data room with an owner and an editor into the database and renders the SecuRooms
 * report from it twice. The first page, sorted by creation date, becomes HTML; the full request,
 * sorted by name, becomes CSV. Users come from the invitation sign-up path. Their UUIDs become
 * user ids, whose 16 raw bytes fill the binary id columns of the inserted row. Both outputs must
 * show the room's name and both addresses.
 */
package com.dravanix.reports;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.ByteBuffer;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Locale;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.report.securooms.SecuroomReportManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.webui.reportmetadata.SecuroomsReportMetaDataUtilImpl;

/**
 * The SecuRooms report (admin): every data room with its creator, members by role, files and deletion period,
 * page by page, as HTML and CSV (the page offers no PDF).
 */
class SecuroomsReportTest extends AbstractReportTest {

    @Autowired
    private SecuroomReportManager securoomReportManager;

    @Autowired
    private IUserManager userManager;

    @Autowired
    private AssignedAccessRoles assignedAccessRoles;

    /**
     * Writes the most significant half first; the same bytes are bound for DATAROOMID and for the
     * creator column. Only then do these columns hold the ids that are handed to the role service
     * below.
     */
    private static byte[] bytes(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .array();
    }

    /**
     * UUID.fromString throws IllegalArgumentException if the user's uuid string is not in UUID
     * form.
     */
    private static SecutransferUserId userId(IUser user) {
        return SecutransferUserId.from(UUID.fromString(user.getUuid()));
    }

    @Test
    void reportListsTheDataroomsInHtmlAndCsv() {
        // Unique names let this test find its own rows among those that other tests leave in the
        // shared database.
        String owner = unique("owner") + "@reports.example.com";
        String editor = unique("editor") + "@reports.example.com";
        var ownerId = userId(userManager.createUserForDataroomInvitationSignUp(owner));
        var editorId = userId(userManager.createUserForDataroomInvitationSignUp(editor));
        String name = unique("Merger");
        UUID id = UUID.randomUUID();
        // nothing in the program stores data rooms (their creating service is not part of it)
        sql("insert into DATAROOMDATABASEENTITY (DATAROOMID, NAME, ENCRYPTED, CREATEDAT, CREATEDBYSECUTRANSFERUSERID,"
                + " DELETIONPERIOD) values (?, ?, false, ?, ?, 90)", bytes(id), name, Timestamp.from(Instant.now()),
                bytes(ownerId.getId()));
        // Both roles are assigned with the owner as the assigning user, and only after the room
        // row exists.
        assignedAccessRoles.assignDataroomAccessRole(DataroomId.from(id), ownerId, AccessRoleName.OWNER, ownerId);
        assignedAccessRoles.assignDataroomAccessRole(DataroomId.from(id), editorId, AccessRoleName.EDITOR, ownerId);
        // the request as the report service builds it for page 1, newest first
        var pageRequest = securoomReportManager.createReportRequestTransferObject(Locale.ENGLISH,
                Pageable.ofSize(securoomReportManager.getDefaultPageSize()).withPage(0), false,
                SecuroomsReportMetaDataUtilImpl.COLUMN_CREATED_AT, false, 0, 0);
        // Unlike the page request, this one uses the report's row count as page size, passes true
        // for the full export, and sorts by name ascending rather than by creation date
        // descending.
        var fullRequest = securoomReportManager.createReportRequestTransferObject(Locale.ENGLISH,
                Pageable.ofSize(securoomReportManager.getReportRowCount()).withPage(0), true,
                SecuroomsReportMetaDataUtilImpl.COLUMN_NAME, true, 0, 0);

        String html = securoomReportManager.createHTMLReport(securoomReportManager.createReport(pageRequest));
        String csv = csv(out -> securoomReportManager.createCSVOfPaginatedReport(
                securoomReportManager.createReport(fullRequest), out));

        assertThat(html).contains("SecuRooms report", "Owners", "Deletion period", name, owner, editor);
        // The line must begin with the name, then No for the room inserted with ENCRYPTED false,
        // then the owner's address.
        assertThat(csv.lines()).anySatisfy(line -> assertThat(line).startsWith(name + ",No," + owner + ",")
                .contains(editor));
    }
}
