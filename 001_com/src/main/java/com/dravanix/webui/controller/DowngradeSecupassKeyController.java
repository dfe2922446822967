/*
 * Admin POST endpoint that resets (downgrades) the SecuPass key of the user named by the "uuid"
 * request parameter, acting as the logged-in user, then redirects to the user list. When the reset
 * service bean is absent, the request only logs a warning and still redirects. When the reset
 * reports an error, an IllegalStateException carrying the error code ends the request before the
 * redirect.
 */
package com.dravanix.webui.controller;

import com.dravanix.e2ee.domain.secupass.application.ResetSecuPassService;
import com.dravanix.e2ee.domain.secupass.model.SecuPassError;
import com.dravanix.model.IUser;
import com.dravanix.server.util.RequestUtil;
import com.dravanix.service.IAccountService;
import com.dravanix.util.Assert;
import com.dravanix.webui.util.RedirectUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Optional;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Log4j2
@Controller
@RequestMapping("webui/admin/downgradeSecupassKey.html")
public class DowngradeSecupassKeyController extends BaseWebuiController {

  /**
   * Spring fills an Optional injection point with an empty Optional when no such bean exists, so
   * absence is checked with isPresent below.
   */
  private Optional<ResetSecuPassService> resetSecuPassService;

  private IAccountService accountService;

  @Override
  @PostMapping
  protected ModelAndView handleRequestInternal(HttpServletRequest request,
                                               HttpServletResponse response) throws Exception {
    IUser user = accountService.findLoggedInUser();
    final String userUuid = request.getParameter("uuid");
    // Fails before any reset when the parameter is missing or empty; a value that is not a UUID
    // makes UUID.fromString throw IllegalArgumentException further down.
    Assert.notNullOrEmpty(userUuid, "User uuid must not be null or empty!");

    // Anything but a POST is rejected, so the state change cannot be triggered through a plain
    // link.
    if (RequestUtil.isPOSTRequest(request)) {
      if (resetSecuPassService.isPresent()) {
        // An empty result means the reset succeeded; a present error is turned into an exception.
        Optional<SecuPassError> secuPassError =
            resetSecuPassService.get().resetForUser(user, UUID.fromString(userUuid));
        if (secuPassError.isPresent()) {
          throw new IllegalStateException(
                "SecuPass could not be downgraded because of error: " + secuPassError.get().getReason().getErrorCode());
        }
      } else {
        // feature is deactivated
        log.warn(
              "Service ResetSecuPassService is not present. Is feature flag e2ee enabled?");
      }

    } else {
      throw new IllegalStateException(
            "SecuPass can only be downgraded with post request to avoid CSRF");
    }

    // The redirect writes the response itself, so null tells Spring that no view is to be
    // rendered.
    RedirectUtil.redirectToPage(request, response, "/webui/admin/listUsers.html");
    return null;
  }

  /**
   * Spring injection
   *
   * @param resetSecuPassService The ResetSecuPassService
   */
  @Autowired(required = false)
  public void setResetSecuPassService(Optional<ResetSecuPassService> resetSecuPassService) {
    this.resetSecuPassService = resetSecuPassService;
  }

  /**
   * Spring injection
   *
   * @param accountService The account service
   */
  @Autowired
  public void setAccountService(IAccountService accountService) {
    this.accountService = accountService;
  }
}
