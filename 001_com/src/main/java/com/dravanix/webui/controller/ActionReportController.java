/*
 * Serves the admin action report page as a paged, searchable list of server event logs. It fills
 * the BasePagingListController hooks by forwarding counts and page queries, with or without a
 * search pattern, to the management service.
 */
package com.dravanix.webui.controller;

import com.dravanix.model.IServerEventLog;
import com.dravanix.service.IManagementService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/webui/admin/reports/actionReport.html")
public class ActionReportController extends BasePagingListController<IServerEventLog> {

  /**
   * Injected through setManagementService from the managementService bean. Every count and page
   * hook below calls it, so it must be set before any request.
   */
  private IManagementService managementService;

  @Override
  protected long countAllEntities() {

    return managementService.countServerEventLogs();
  }

  @Override
  protected long countAllEntitiesBySearchPattern(String searchPattern) {

    return managementService.countServerEventLogsBySearchPattern(searchPattern);
  }

  /**
   * Leaves event logs unchanged for any uuid passed in.
   */
  @Override
  protected void deleteEntity(String uuid) {

    // cannot be deleted here
  }

  @Override
  protected List<IServerEventLog> findPageOfEntities(
          Integer page, Integer limit,
          String orderBy, String orderType) {

    return managementService.findPageOfServerEventLogs(page, limit, orderBy, orderType);
  }

  @Override
  protected List<IServerEventLog> findPageOfEntitiesBySearchPattern(
          Integer page, Integer limit,
          String orderBy, String orderType, String searchPattern) {

    // Paging, ordering and pattern arguments are forwarded unchanged.
    return managementService.findPageOfServerEventLogsBySearchPattern(page, limit, orderBy,
            orderType, searchPattern);
  }

  @Override
  protected Map<String, Object> loadProperties() {

    return null;
  }

  @Autowired
  public void setManagementService(@Qualifier("managementService") IManagementService managementService) {
    this.managementService = managementService;
  }
}
