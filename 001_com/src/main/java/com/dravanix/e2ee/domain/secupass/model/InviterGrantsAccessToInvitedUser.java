/*
 * Sends notifications for a registered secure pass. For every dataroom the pass's user has access
 * to, it looks up the assigned-access ids tied to that user and asks the notification manager to
 * send one files-access notification per id.
 */
package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.server.manager.notification.INotificationManager;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class InviterGrantsAccessToInvitedUser {

  private final INotificationManager notificationManager;
  private final Datarooms datarooms;
  private final AssignedAccessRoles assignedAccessRoles;

  public void triggerNotification(SecuPass secuPass) {
    SecutransferUserId secutransferUserId = secuPass.getSecutransferUserId();
    
    List<Dataroom> datarooms =
        this.datarooms.findAllDataroomsForWhichSecutransferUserHasAccess(secutransferUserId, true);

    // One notification goes out per dataroom and assigned-access id pair. For example, two
    // datarooms with three and zero ids give three notifications, and no datarooms give none. Each
    // carries the assigned-access id, the user id, the dataroom id and the dataroom name.
    for (Dataroom dataroom : datarooms) {
      List<UUID> assignedAccessRolesBySecutransferUserIds = this.assignedAccessRoles.findAssignedBySecutransferUserIds(dataroom.getId().getId(), secutransferUserId.getId());

      assignedAccessRolesBySecutransferUserIds.forEach(assignedAccessId -> 
        this.notificationManager.sendE2eeDataroomFilesAccessToBeGrantedNotification(assignedAccessId, secutransferUserId.getId(), dataroom.getId().getId(), dataroom.getName().getName()));
    }
  }
}
