/*
 * Sends invitations for pending access-role assignments when a PendingAssignedAccessRoleInvited or
 * PendingAssignedAccessRoleReinvited event is published. Both handlers run asynchronously and
 * follow the same path: load the dataroom through the inviter's access, then hand email, dataroom,
 * inviter id, role name and optional folder name to InvitePendingAssignedAccessRoleUser. A first
 * invitation and a reinvitation therefore differ only in the event type.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.InvitePendingAssignedAccessRoleUser;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleInvited;
import com.dravanix.dataroom.domain.assignedaccessrole.model.PendingAssignedAccessRoleReinvited;
import com.dravanix.dataroom.domain.dataroom.application.GetDataroomIHaveAccessToService;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

@Log4j2
@AllArgsConstructor
public class PendingAssignedAccessRoleInvitedListener {

  private final InvitePendingAssignedAccessRoleUser invitePendingAssignedAccessRoleUser;
  private final GetDataroomIHaveAccessToService getDataroomIHaveAccessToService;

  @Async
  @EventListener(PendingAssignedAccessRoleInvited.class)
  public void handle(PendingAssignedAccessRoleInvited pendingAssignedAccessRoleInvited) throws Exception {
    Dataroom dataroom = getDataroom(
        SecutransferUserId.from(pendingAssignedAccessRoleInvited.getAssignedBySecutransferUserId()),
        DataroomId.from(pendingAssignedAccessRoleInvited.getForDataroomId())
    );
    // A null folder name becomes Optional.empty(); the last argument is always null from this
    // listener.
    invitePendingAssignedAccessRoleUser.invitePendingAssignedAccessRoleUser(
        pendingAssignedAccessRoleInvited.getToEmail(),
        dataroom,
        SecutransferUserId.from(pendingAssignedAccessRoleInvited.getAssignedBySecutransferUserId()),
        pendingAssignedAccessRoleInvited.getAccessRoleName(),
        Optional.ofNullable(pendingAssignedAccessRoleInvited.getForFolderName()),
        null
    );
  }

  @Async
  @EventListener(PendingAssignedAccessRoleReinvited.class)
  public void handle(PendingAssignedAccessRoleReinvited pendingAssignedAccessRoleReinvited) throws Exception {
    Dataroom dataroom = getDataroom(
        SecutransferUserId.from(pendingAssignedAccessRoleReinvited.getAssignedBySecutransferUserId()),
        DataroomId.from(pendingAssignedAccessRoleReinvited.getForDataroomId())
    );
    invitePendingAssignedAccessRoleUser.invitePendingAssignedAccessRoleUser(
        pendingAssignedAccessRoleReinvited.getToEmail(),
        dataroom,
        SecutransferUserId.from(pendingAssignedAccessRoleReinvited.getAssignedBySecutransferUserId()),
        pendingAssignedAccessRoleReinvited.getAccessRoleName(),
        Optional.ofNullable(pendingAssignedAccessRoleReinvited.getForFolderName()),
        null
    );
  }

  /**
   * Looks up the dataroom with the inviter's rights, not the invitee's. A failed Result, for
   * example when the inviter can no longer access it, ends the handler with an
   * IllegalStateException and no invitation is sent.
   */
  private Dataroom getDataroom(SecutransferUserId inviter, DataroomId dataroomId) {
    var foundDataroom = getDataroomIHaveAccessToService.getDataroomIHaveAccessTo(inviter, dataroomId.getId().toString());
    if (Result.hasFailed(foundDataroom)) {
      throw new IllegalStateException("The dataroom id: " + dataroomId + " could not be found anymore!");
    }
    return foundDataroom.get();
  }
}
