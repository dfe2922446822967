/*
 * Four boolean checks of licensing: one takes a user id, one an action name, and two take nothing.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.model;

import com.dravanix.dataroom.domain.commons.model.ActionName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

/**
 * What one user is licensed to do in datarooms.
 */
public interface LicensedActionsForUser {

    boolean isLicensedActionsForUser(SecutransferUserId secutransferUserId);

    boolean isUserLicensedForAction(ActionName actionName);

    boolean isUserLicensedToCreateDatarooms();

    boolean isUserAllowedToUseAnyLicensedSecuroomsFeature();

}
