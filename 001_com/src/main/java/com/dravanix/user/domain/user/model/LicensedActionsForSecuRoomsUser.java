/*
 * Works out which licence-gated actions and SecuRooms features a user may use, based on the names
 * of their roles, and stores the results at construction. Later checks only read those stored
 * results. The static map links each licensing role to the actions it unlocks.
 * isUserLicensedForAction reads that map again to tell gated actions from ungated ones.
 */
package com.dravanix.user.domain.user.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.assignedaccessrole.model.LicensedActionsForUser;
import com.dravanix.dataroom.domain.commons.model.ActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;

@Getter
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(access = PRIVATE)
public final class LicensedActionsForSecuRoomsUser implements LicensedActionsForUser {

  /**
   * Keys are role names and values are the actions gated behind that role. An action listed under
   * any key needs a licence; an action absent from every value set is unrestricted.
   */
  static final Map<String, Set<ActionName>> FEATURES_AND_ACTIONS_THAT_REQUIRE_LICENSES =
      Map.of(
          "ROLE_SECUROOMS_SHARER",
          Set.of(DataroomActionName.ASSIGN_ACCESS_ROLES, FolderActionName.ASSIGN_ACCESS_ROLES));

  @NonNull private final SecutransferUserId forUser;
  @NonNull private final Set<ActionName> licensedActions;
  private final boolean isLicensedToCreateDatarooms;
  private final boolean isUserAllowedToUseAnyLicensedSecuroomsFeature;

  public static LicensedActionsForSecuRoomsUser from(final IUser user) {
    // Role names go into a set, so duplicates collapse and later lookups compare plain strings
    // rather than role objects.
    final var userRoles = user.getRoles().stream().map(IRole::getName).collect(Collectors.toSet());

    // A role with no map entry adds nothing. For example, roles {ROLE_SECUROOMS_SHARER, X} yield
    // both ASSIGN_ACCESS_ROLES actions, from dataroom and folder.
    final var licensedActions =
        userRoles.stream()
            .flatMap(
                userRole ->
                    Optional.ofNullable(FEATURES_AND_ACTIONS_THAT_REQUIRE_LICENSES.get(userRole))
                        .stream())
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());

    // UUID.fromString throws IllegalArgumentException if user.getUuid() is not a valid UUID.
    // Creating datarooms needs exactly ROLE_SECUROOMS_CREATOR. The general feature flag is true
    // when any role name appears in IRole.SECUROOMS_LICENSED_ROLES.
    return new LicensedActionsForSecuRoomsUser(
        SecutransferUserId.from(UUID.fromString(user.getUuid())),
        licensedActions,
        userRoles.stream().anyMatch(Predicate.isEqual("ROLE_SECUROOMS_CREATOR")),
        CollectionUtils.containsAny(userRoles, Set.of(IRole.SECUROOMS_LICENSED_ROLES)));
  }

  @Override
  public boolean isLicensedActionsForUser(final SecutransferUserId userId) {
    return forUser.equals(userId);
  }

  // Actions that need no license are always allowed
  @Override
  public boolean isUserLicensedForAction(final ActionName actionName) {
    // Example: FolderActionName.ASSIGN_ACCESS_ROLES is gated, so a user without
    // ROLE_SECUROOMS_SHARER gets false. An action found in no map entry returns true before
    // licensedActions is consulted.
    return !FEATURES_AND_ACTIONS_THAT_REQUIRE_LICENSES.values().stream()
            .flatMap(Collection::stream)
            .anyMatch(Predicate.isEqual(actionName))
        || licensedActions.contains(actionName);
  }

  @Override
  public boolean isUserLicensedToCreateDatarooms() {
    return isLicensedToCreateDatarooms;
  }

  @Override
  public boolean isUserAllowedToUseAnyLicensedSecuroomsFeature() {
    return isUserAllowedToUseAnyLicensedSecuroomsFeature;
  }
}
