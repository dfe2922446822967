/*
 * Provides the admin console's dataroom operations: counting, single lookup, paged listing and
 * deletion. Counts are passed through to GetTotalCountOfDatarooms, and lookups and pages come from
 * DataroomAdminConsoleInfos. Each page is enriched with owner addresses that one batched owner
 * query fetches for all rooms on the page. The single lookup returns an Either with the error on
 * the left. Deletion reduces the Either from the deletion service to an Optional error.
 */
package com.dravanix.admin.domain.dataroom.application;

import static com.dravanix.dataroom.domain.dataroom.model.DataroomValidationError.from;
import static com.dravanix.dataroom.domain.dataroom.model.DataroomValidationErrorCode.DATAROOM_DOES_NOT_EXIST;
import static com.dravanix.domain.commons.model.DefaultArgumentNameCode.DATAROOM;
import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.ValidationErrorCode.DOES_NOT_EXIST;
import static java.util.stream.Collectors.groupingBy;

import com.dravanix.admin.domain.dataroom.model.DataroomAdminConsoleBaseInfo;
import com.dravanix.admin.domain.dataroom.model.DataroomAdminConsoleInfo;
import com.dravanix.admin.domain.dataroom.model.DataroomAdminConsoleInfos;
import com.dravanix.admin.domain.dataroom.model.DataroomUserDto;
import com.dravanix.dataroom.domain.dataroom.application.DeleteDataroomService;
import com.dravanix.dataroom.domain.dataroom.application.GetTotalCountOfDatarooms;
import com.dravanix.dataroom.domain.dataroom.model.DataroomError;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.PageRequest;

@AllArgsConstructor
@Log4j2
public class DataroomAdminConsoleService {

  private final DataroomAdminConsoleInfos dataroomAdminConsoleInfos;

  private final GetTotalCountOfDatarooms getTotalCountOfDatarooms;

  private final ISecurityManager securityManager;

  private final DeleteDataroomService deleteDataroomService;

  public long countAll() {
    return getTotalCountOfDatarooms.totalCountOfAllDatarooms();
  }

  public long countAllBySearchPattern(String searchPattern) {
    return getTotalCountOfDatarooms.totalCountOfDataroomsBySearchPattern(searchPattern);
  }

  /**
   * If the repository finds the room, its Optional is mapped to a success. An empty Optional
   * becomes a failure holding a DataroomValidationError with code DATAROOM_DOES_NOT_EXIST for the
   * DATAROOM argument.
   */
  public Either<DataroomError, DataroomAdminConsoleInfo> findDataroomInfoFor(
      DataroomId dataroomId) {
    return dataroomAdminConsoleInfos.findDataroomInfoFor(dataroomId).map(Result::<DataroomError, DataroomAdminConsoleInfo>success)
        .orElseGet(() -> fail(from(DATAROOM_DOES_NOT_EXIST, DATAROOM, DOES_NOT_EXIST)));
  }

  public List<DataroomAdminConsoleInfo> findPageOfDatarooms(PageRequest pageRequest) {
    return enrichWithOwners(dataroomAdminConsoleInfos.findDataroomInfos(pageRequest));
  }

  public List<DataroomAdminConsoleInfo> findPageOfDatarooms(
      PageRequest pageRequest,
      String searchPattern) {
    return enrichWithOwners(dataroomAdminConsoleInfos.findDataroomInfos(pageRequest, searchPattern));
  }

  /**
   * The owners of every room on the page are fetched in a single query rather than one query per
   * row. An empty page sends an empty id list and yields an empty result.
   */
  private List<DataroomAdminConsoleInfo> enrichWithOwners(List<DataroomAdminConsoleBaseInfo> dataroomBaseInfos) {

    var dataroomIds = dataroomBaseInfos.stream()
            .map(baseInfo -> baseInfo.dataroomId().toString())
            .toList();

    // The owner rows are grouped by room id so that each base info can pick its own owners out of
    // the map.
    var dataroomsOwners = dataroomAdminConsoleInfos.findDataroomOwners(dataroomIds)
            .stream()
            .collect(groupingBy(DataroomUserDto::dataroomId));

    // Each room keeps its position from the page query. A room with no owner rows gets an empty
    // owner list through getOrDefault.
    return dataroomBaseInfos.stream()
            .map(baseInfo -> new DataroomAdminConsoleInfo(
                    baseInfo.dataroomId(),
                    baseInfo.dataroomName(),
                    baseInfo.encrypted(),
                    (int)baseInfo.numberOfMembers(),
                    (int)baseInfo.numberOfFiles(),
                    baseInfo.totalFileSize(),
                    dataroomsOwners.getOrDefault(baseInfo.dataroomId(), List.of()).stream().map(DataroomUserDto::address).toList(),
                    List.of()
            )).toList();
  }

  /**
   * The deletion is logged before it runs, so the attempt is recorded even when it then fails.
   */
  public Optional<DataroomError> deleteDataroom(DataroomId dataroomId) {

    var loggedInUser = securityManager.findLoggedInUser();

    log.info("Deleting dataroom {} by admin {}", dataroomId, loggedInUser.getUuid());

    // The logged-in user's uuid becomes the actor id for the sysadmin-only deletion. A value that
    // is not a UUID throws here.
    var deletionError = deleteDataroomService
            .deleteDataroomIfSysAdmin(dataroomId,
                    SecutransferUserId.from(UUID.fromString(loggedInUser.getUuid())));

    // The Either from deletion is turned into an Optional: the left error if present, otherwise
    // empty.
    if (hasFailed(deletionError)) {
      return Optional.of(deletionError.getLeft());
    } else {
      return Optional.empty();
    }
  }
}
