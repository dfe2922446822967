/*
 * Fills the generic paging list controller with dataroom data for the admin list page. Each hook
 * passes through to DataroomAdminConsoleService. Page number, limit and ordering become a
 * PageRequest via PageInformation. Search text is escaped before the page query, and a deletion
 * error is thrown as DataroomAdminConsoleRuntimeException.
 */
package com.dravanix.admin.domain.dataroom.controller;

import com.dravanix.admin.domain.dataroom.application.DataroomAdminConsoleService;
import com.dravanix.admin.domain.dataroom.infrastructure.DataroomAdminConsoleRuntimeException;
import com.dravanix.admin.domain.dataroom.model.DataroomAdminConsoleInfo;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.server.util.PageInformation;
import com.dravanix.webui.controller.BasePagingListController;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(path = "webui/admin/listSecuRooms.html")
public class ListSecuRoomsController extends BasePagingListController<DataroomAdminConsoleInfo> {

  private final DataroomAdminConsoleService dataroomAdminConsoleService;

  public ListSecuRoomsController(DataroomAdminConsoleService dataroomAdminConsoleService) {
    this.dataroomAdminConsoleService = dataroomAdminConsoleService;
  }

  @Override
  protected long countAllEntities() {
    return dataroomAdminConsoleService.countAll();
  }

  @Override
  protected long countAllEntitiesBySearchPattern(final String searchPattern) {
    return dataroomAdminConsoleService.countAllBySearchPattern(searchPattern);
  }

  @Override
  protected void deleteEntity(String fqn) {
    final var deletionError =
        this.dataroomAdminConsoleService.deleteDataroom(DataroomId.from(UUID.fromString(fqn)));

    if (deletionError.isPresent()) {
      throw new DataroomAdminConsoleRuntimeException(
          deletionError.get().getReason().getErrorCode());
    }
  }

  @Override
  protected List<DataroomAdminConsoleInfo> findPageOfEntities(
      Integer page,
      Integer limit,
      String orderBy,
      String orderType) {
    var pageInformation = new PageInformation(page, limit, orderBy, orderType);
    return dataroomAdminConsoleService.findPageOfDatarooms(
        pageInformation
            .toPageRequest());
  }

  @Override
  protected List<DataroomAdminConsoleInfo> findPageOfEntitiesBySearchPattern(
      Integer page,
      Integer limit,
      String orderBy,
      String orderType,
      String searchPattern) {

    // The pattern is escaped before it reaches the page query.
    var sanitizedSearchPattern = sanitize(searchPattern);

    var pageInformation = new PageInformation(page, limit, orderBy, orderType);
    return dataroomAdminConsoleService.findPageOfDatarooms(
        pageInformation.
            toPageRequest(),
        sanitizedSearchPattern);
  }

  /**
   * Backslashes are doubled first so that the backslashes added in front of % and _ are not
   * doubled again, for example 50%_\ becomes 50\%\_\\.
   */
  private String sanitize(String searchInput) {
    return searchInput.replace("\\", "\\\\")
            .replace("%", "\\%")
            .replace("_", "\\_");
  }

  @Override
  protected Map<String, Object> loadProperties() {
    // The list view gets no extra properties.
    return Map.of();
  }

}
