/*
 * Tests room lookup by membership and the invitation of a new user by email address. The lookup
 * takes the room id as a raw string, so both a non-member and an unparseable id are checked. The
 * invitation is verified from the outside: the new user is found by address, and the DATAROOM
 * attribute of that user's process tickets is read.
 */
package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.InvitePendingAssignedAccessRoleUser;
import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.application.GetDataroomIHaveAccessToService;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IProcessTicket;
import com.dravanix.server.persistence.ticket.IProcessTicketRepository;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;

/**
 * §1.1 assigned access roles: a data room is found only by those who hold a role in it, and a user invited into a
 * data room is registered and gets a sign-up ticket that leads into that data room.
 */
class DataroomInvitationTest extends AbstractDataroomTest {

    @Autowired
    GetDataroomIHaveAccessToService getDataroomIHaveAccessToService;

    @Autowired
    InvitePendingAssignedAccessRoleUser invitePendingAssignedAccessRoleUser;

    @Autowired
    IProcessTicketRepository processTicketRepository;

    /**
     * A role on a folder inside the room is enough to find the room. A stranger is told the room
     * does not exist rather than being refused, and a malformed id fails with
     * DATAROOM_ID_IS_NOT_VALID.
     */
    @Test
    void onlyMembersFindTheirDataroom() {
        var owner = user("owner");
        var folderMember = user("member");
        var stranger = user("stranger");
        var dataroom = dataroom(unique("Members"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        assignFolderRole(folder("Team", ParentId.from(dataroom)), folderMember, AccessRoleName.EDITOR, owner);
        String rawId = dataroom.getId().toString();

        assertThat(Result.getSuccess(getDataroomIHaveAccessToService.getDataroomIHaveAccessTo(owner.getId(), rawId)).getId())
                .isEqualTo(dataroom);
        assertThat(Result.hasSucceeded(getDataroomIHaveAccessToService.getDataroomIHaveAccessTo(folderMember.getId(), rawId))).isTrue();
        assertThat(Result.getFailure(getDataroomIHaveAccessToService.getDataroomIHaveAccessTo(stranger.getId(), rawId)).getReason())
                .isEqualTo(DataroomValidationErrorCode.DATAROOM_DOES_NOT_EXIST);
        assertThat(Result.getFailure(getDataroomIHaveAccessToService.getDataroomIHaveAccessTo(owner.getId(), "no-id")).getReason())
                .isEqualTo(DataroomValidationErrorCode.DATAROOM_ID_IS_NOT_VALID);
    }

    @Test
    void anInvitedUserIsRegisteredWithASignUpTicketIntoTheDataroom() throws Exception {
        var owner = user("owner");
        var dataroomId = dataroom(unique("Invite"), owner);
        assignRole(dataroomId, owner, AccessRoleName.OWNER, owner);
        // The invitation needs the room object itself, which is loaded through the same member
        // lookup as the owner's.
        var dataroom = Result.getSuccess(getDataroomIHaveAccessToService.getDataroomIHaveAccessTo(owner.getId(),
                dataroomId.getId().toString()));
        // A distinct address per run, so that findUserByEmail below returns the user this
        // invitation registers.
        String email = unique("invited") + "@datarooms.example.com";

        invitePendingAssignedAccessRoleUser.invitePendingAssignedAccessRoleUser(SecutransferUserEmail.from(email).get(), dataroom,
                owner.getId(), AccessRoleName.VIEWER, Optional.empty(), null);

        var invited = userManager.findUserByEmail(email);
        assertThat(invited).isNotNull();
        // containsExactly requires exactly one ticket for the new user, and its DATAROOM attribute
        // must equal the room id in string form.
        assertThat(processTicketRepository.findAllByUserUuid(invited.getUuid())).extracting(IProcessTicket::getProcessTicketAttributes)
                .extracting(attributes -> attributes.get("DATAROOM"))
                .containsExactly(dataroomId.getId().toString());
    }
}
