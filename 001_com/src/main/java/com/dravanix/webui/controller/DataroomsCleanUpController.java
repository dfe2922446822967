/*
 * Admin GET endpoint that runs a time-limited deletion of all shares through the injected service,
 * but only while a configured release flag is on; otherwise the request does nothing.
 */
package com.dravanix.webui.controller;

import com.dravanix.service.DeleteAllSharesService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Locale;

import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("webui/admin/dataroomCleanup.html")
public class DataroomsCleanUpController {

  /**
   * Bound from the property placeholder when the bean is created; the generated setter lets
   * callers switch the flag afterwards.
   */
  @Value("${dravanix.releaseFlags.dataroom.dataroomEolCleanUp.enabled}")
  @Setter
  private boolean releaseFlagEnabled;

  private final DeleteAllSharesService deleteAllSharesService;

  public DataroomsCleanUpController(DeleteAllSharesService deleteAllSharesService) {
    this.deleteAllSharesService = deleteAllSharesService;
  }

  @GetMapping
  public String handleRequestInternal(HttpServletRequest request, HttpSession session,
                                      Locale locale) {
    if (releaseFlagEnabled) {
      // The four numeric arguments are passed unchanged; their meaning is defined by the service.
      deleteAllSharesService.deleteAllSharesUntilTimeOut(10, 30, 10, 8);
    }
    // A null view name leaves Spring to derive the view from the request path.
    return null;
  }

}
