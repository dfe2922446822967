package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

/**
 * Port to what a user is licensed to do in datarooms.
 */
public interface LicensedActions {

    LicensedActionsForUser findLicensedActionsForUser(SecutransferUserId secutransferUserId);

}
