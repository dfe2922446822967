/*
 * Null-object licence view for a user id with no backing user: it matches only its own id and
 * denies every licence check.
 */
package com.dravanix.user.domain.user.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActionsForUser;
import com.dravanix.dataroom.domain.commons.model.ActionName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(access = PRIVATE)
public final class LicensedActionsForNonExistingUser implements LicensedActionsForUser {

  @NonNull private final SecutransferUserId forNonExistingUser;

  public static LicensedActionsForNonExistingUser from(final SecutransferUserId forUserId) {
    return new LicensedActionsForNonExistingUser(forUserId);
  }

  @Override
  public boolean isLicensedActionsForUser(final SecutransferUserId userId) {
    return forNonExistingUser.equals(userId);
  }

  @Override
  public boolean isUserLicensedForAction(final ActionName actionName) {
    // Returns false for every action, even ones that need no licence. This differs from
    // LicensedActionsForSecuRoomsUser, so a missing user can do nothing.
    return false;
  }

  @Override
  public boolean isUserLicensedToCreateDatarooms() {
    return false;
  }

  @Override
  public boolean isUserAllowedToUseAnyLicensedSecuroomsFeature() {
    return false;
  }
}
