/*
 * Exposes configuration over REST under /api/2/config. The profile endpoint takes the profile from
 * an initializer and counts the request for users who have logged in before. It then fills in the
 * cleanup and SecuPass flags, each computed from the config service, the latter also from the
 * security manager. The update endpoint lets a root user on a testing stage change several
 * properties in one call after every key has been checked. Setters for injected collaborators are
 * closed to method-security calls.
 */
package com.dravanix.server.rest.service;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.dto.rest.ConfigProfileREST;
import com.dravanix.dto.rest.wrapper.ConfigRESTWrapper;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.wrapper.DRAVANIXConfigWrapper;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.rest.ApiService;
import com.dravanix.server.rest.ConfigProfileRestInitializer;
import com.dravanix.server.service.OutlookUpdateCounterService;
import com.dravanix.server.util.DeliveryCleanupHolder;
import com.dravanix.server.util.SecuPassPermissionHolder;
import com.dravanix.service.IConfigService;

import jakarta.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/2/config")
public class ConfigApiService extends ApiService {

  @Autowired private ConfigProfileRestInitializer initializer;

  @Autowired private IConfigService configService;

  @Autowired private ISecurityManager securityManager;

  @Autowired private IConfigManager configManager;

  @Autowired private OutlookUpdateCounterService outlookUpdateCounterService;

  @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
  @GetMapping("/profile")
  public DRAVANIXConfigWrapper findProfile(HttpServletRequest request) {
    // The profile object comes from the initializer and is modified below before being wrapped.
    ConfigProfileREST configProfileREST = initializer.getConfigProfileREST();

    IUser user = securityManager.findLoggedInUser();
    // Users who have never completed a login are skipped, so only real sessions reach the counter
    // service.
    if (user != null && !user.hasNotLoggedInYet()) {
      this.outlookUpdateCounterService.handleRequest(request, user.getUuid());
    }

    // The holder reads cleanup settings from the config service. Both expiration flags come from
    // the same holder instance.
    DeliveryCleanupHolder deliveryCleanupHolder = new DeliveryCleanupHolder(configService);
    configProfileREST.setCleanUpCustomEnabled(deliveryCleanupHolder.isExpirationCustomizable());
    configProfileREST.setCleanUpEnabled(deliveryCleanupHolder.isExpirationEnabled());
    configProfileREST.setSecuPassCreationAllowed(
        new SecuPassPermissionHolder(configService, securityManager).isAllowedToCreateSecuPass());
    return new ConfigRESTWrapper(configProfileREST);
  }

  @PreAuthorize("checkMethod('testingStageChecker') and hasRole('ROLE_ROOT')")
  @PostMapping
  public void updateValue(@RequestBody ConfigUpdate[] configUpdates) {
    // All keys are checked before any is saved, so one unknown key rejects the whole batch. For
    // example, [known, bogus] throws IllegalArgumentException and "known" stays unchanged. An
    // empty array does nothing.
    for (ConfigUpdate configUpdate : configUpdates) {
      if (!configManager.containsProperty(configUpdate.getKey())) {
        throw new IllegalArgumentException("Key not found: " + configUpdate.getKey());
      }
    }
    for (ConfigUpdate configUpdate : configUpdates) {
      configManager.saveValue(configUpdate.getKey(), configUpdate.getValue());
    }
  }

  /**
   * Request element for the update endpoint. The no-argument constructor and Lombok setters let
   * JSON bodies bind into it.
   */
  @Data
  @AllArgsConstructor
  @NoArgsConstructor
  public static class ConfigUpdate {
    private String key;

    private String value;
  }

  /**
   * @see #findProfile(HttpServletRequest)
   */
  @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
  @GetMapping
  @Deprecated(forRemoval = true)
  public DRAVANIXConfigWrapper getConfig(HttpServletRequest request) {
    // Old path kept as an alias that returns exactly what the profile endpoint returns.
    return findProfile(request);
  }

  /**
   * The denyAll rule rejects any call to this setter that goes through the security proxy, so
   * clients cannot replace the collaborator through it.
   */
  @PreAuthorize("denyAll")
  public void setConfigService(IConfigService configService) {
    this.configService = configService;
  }

  @PreAuthorize("denyAll")
  public void setSecurityManager(ISecurityManager securityManager) {
    this.securityManager = securityManager;
  }

  @PreAuthorize("denyAll")
  public void setOutlookUpdateCounterService(OutlookUpdateCounterService outlookUpdateCounterService) {
    this.outlookUpdateCounterService = outlookUpdateCounterService;
  }
}
