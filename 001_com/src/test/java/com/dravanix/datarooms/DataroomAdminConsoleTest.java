/*
 * Runs the admin console's data room services against fixtures from the base class, checking
 * figures, listing order, search and the two actions kept for a system administrator. The admin is
 * the server account with the user name admin, resolved through the user manager whenever it is
 * needed. The services answer with a Result, or with an optional error for the role assignment,
 * and the tests compare the failure reasons with domain error codes. Each test makes its own users
 * and rooms with unique names, and the list checks are narrowed by a unique prefix.
 */
package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.admin.domain.dataroom.application.DataroomAdminConsoleService;
import com.dravanix.admin.domain.dataroom.model.DataroomAdminConsoleInfo;
import com.dravanix.admin.domain.dataroom.model.DataroomUserDto;
import com.dravanix.dataroom.domain.assignedaccessrole.application.AssignAccessRoleIfAdminService;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleError;
import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.application.DeleteDataroomService;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.util.PageInformation;
import com.dravanix.user.domain.user.model.SecutransferUserId;

/**
 * §1.10 the admin console's data room pages: figures and owners of the data rooms, promoting a member to owner
 * and deleting a data room. The console's own entry points take the logged-in admin; below that, the services
 * take the admin's id, here the id of the server's admin account.
 */
class DataroomAdminConsoleTest extends AbstractDataroomTest {

    @Autowired
    DataroomAdminConsoleService dataroomAdminConsoleService;

    @Autowired
    AssignAccessRoleIfAdminService assignAccessRoleIfAdminService;

    @Autowired
    DeleteDataroomService deleteDataroomService;

    @Autowired
    Datarooms datarooms;

    @Autowired
    Folders folders;

    @Autowired
    FileContents fileContents;

    /**
     * Looks the admin account up by user name on each call and turns its uuid string into a
     * SecutransferUserId.
     */
    private SecutransferUserId admin() {
        return SecutransferUserId.from(UUID.fromString(userManager.findUserByUsername("admin").getUuid()));
    }

    private DataroomAdminConsoleInfo info(DataroomId dataroom) {
        // Unwraps the success without checking it, so it suits only rooms known to exist; the
        // missing-room case below reads the failure instead.
        return Result.getSuccess(dataroomAdminConsoleService.findDataroomInfoFor(dataroom));
    }

    @Test
    void consoleListsDataroomsWithTheirFiguresAndOwners() {
        var owner = user("owner");
        var editor = user("editor");
        var folderMember = user("member");
        var prefix = unique("Console");
        // Room B is created after room A and gets no roles or files, which gives a list order and
        // a member count of zero to check.
        var dataroom = dataroom(prefix + "-A", owner);
        dataroom(prefix + "-B", owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        assignRole(dataroom, editor, AccessRoleName.EDITOR, owner);
        // The folder member holds OWNER only on a folder, not on the room, so it counts among the
        // members yet stays among the not-owners.
        assignFolderRole(folder("Shared", ParentId.from(dataroom)), folderMember, AccessRoleName.OWNER, owner);
        sharedFile(ParentId.from(dataroom), "a.txt", owner, new byte[10]);
        sharedFile(ParentId.from(dataroom), "b.txt", owner, new byte[20]);

        DataroomAdminConsoleInfo info = info(dataroom);
        // Three members are the room owner, the room editor and the folder member; two files of 10
        // and 20 bytes give a total size of 30.
        assertThat(info.numberOfMembers()).isEqualTo(3);
        assertThat(info.numberOfFiles()).isEqualTo(2);
        assertThat(info.totalFileSize()).isEqualTo(30);
        assertThat(info.owners()).containsExactly(owner.getEmail().getEmail());
        assertThat(info.notOwners()).extracting(DataroomUserDto::address)
                .containsExactlyInAnyOrder(editor.getEmail().getEmail(), folderMember.getEmail().getEmail());

        // the list page's default order: newest first
        var firstPage = new PageInformation(0, 15, null, null).toPageRequest();
        // Page 0 of size 15 with no sort given; the unique prefix keeps other tests' rooms out, so
        // exactly the two rooms come back, B first.
        var found = dataroomAdminConsoleService.findPageOfDatarooms(firstPage, prefix);
        assertThat(found).extracting(DataroomAdminConsoleInfo::dataroomName).containsExactly(prefix + "-B", prefix + "-A");
        assertThat(found.get(0).numberOfMembers()).isZero();
        assertThat(found.get(1).owners()).containsExactly(owner.getEmail().getEmail());
        // Being the newest rooms, the same two lead the page without a search pattern as well.
        assertThat(dataroomAdminConsoleService.findPageOfDatarooms(firstPage).subList(0, 2)).isEqualTo(found);
        assertThat(dataroomAdminConsoleService.countAllBySearchPattern(prefix)).isEqualTo(2);
        // A random id with no row yields a failure with DATAROOM_DOES_NOT_EXIST rather than an
        // exception.
        assertThat(Result.getFailure(dataroomAdminConsoleService.findDataroomInfoFor(DataroomId.from(UUID.randomUUID())))
                .getReason()).isEqualTo(DataroomValidationErrorCode.DATAROOM_DOES_NOT_EXIST);
    }

    @Test
    void onlyASystemAdministratorMakesAMemberOwner() {
        var owner = user("owner");
        var editor = user("editor");
        var outsider = user("outsider");
        var dataroom = dataroom(unique("Promote"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        assignRole(dataroom, editor, AccessRoleName.EDITOR, owner);

        // The owner is not a system administrator, so even promoting a member of the room is
        // refused; the admin in turn cannot make a user with no role in the room an owner.
        assertThat(assignAccessRoleIfAdminService.assignAccessRoleToUserIfSysAdmin(dataroom, editor.getId(), owner.getId(),
                AccessRoleName.OWNER, false)).get().extracting(AssignedAccessRoleError::getReason)
                .isEqualTo(AssignedAccessRoleDomainErrorCode.USER_IS_NOT_SYSTEM_ADMINISTRATOR);
        assertThat(assignAccessRoleIfAdminService.assignAccessRoleToUserIfSysAdmin(dataroom, outsider.getId(), admin(),
                AccessRoleName.OWNER, false)).get().extracting(AssignedAccessRoleError::getReason)
                .isEqualTo(AssignedAccessRoleDomainErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM);

        // An empty result means the role was assigned: the editor now shows among the owners and
        // nobody is left among the not-owners.
        assertThat(assignAccessRoleIfAdminService.assignAccessRoleToUserIfSysAdmin(dataroom, editor.getId(), admin(),
                AccessRoleName.OWNER, false)).isEmpty();
        assertThat(info(dataroom).owners()).containsExactlyInAnyOrder(owner.getEmail().getEmail(), editor.getEmail().getEmail());
        assertThat(info(dataroom).notOwners()).isEmpty();
    }

    @Test
    void aSystemAdministratorDeletesADataroomWithEverythingInIt() {
        var owner = user("owner");
        var dataroom = dataroom(unique("Delete"), owner);
        assignRole(dataroom, owner, AccessRoleName.OWNER, owner);
        var folder = folder("Docs", ParentId.from(dataroom));
        var file = sharedFile(folder, "doc.txt", owner, new byte[] {1, 2});

        // An owner of the room who is not a system administrator is refused, and the room still
        // exists afterwards.
        assertThat(Result.getFailure(deleteDataroomService.deleteDataroomIfSysAdmin(dataroom, owner.getId()))
                .getReason()).isEqualTo(DataroomValidationErrorCode.USER_IS_NOT_SYSTEM_ADMINISTRATOR);
        assertThat(datarooms.findBy(dataroom)).isPresent();

        // One deletion by the admin removes the room together with its folders, files, stored
        // content and role rows, as the checks below confirm.
        assertThat(Result.hasSucceeded(deleteDataroomService.deleteDataroomIfSysAdmin(dataroom, admin()))).isTrue();

        assertThat(datarooms.findBy(dataroom)).isEmpty();
        assertThat(folders.findAllInDataroom(dataroom)).isEmpty();
        assertThat(files.findById(file.id())).isEmpty();
        assertThat(fileContents.findForFile(file.id())).isEmpty();
        assertThat(assignedAccessRoles.findForSecutransferUserForDataroom(dataroom, owner.getId())).isEmpty();
    }
}
