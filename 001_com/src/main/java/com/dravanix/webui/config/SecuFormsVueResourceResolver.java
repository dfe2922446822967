/*
 * Serves the secuforms Vue app with two pages. Paths containing portal/ get client.html, and all
 * others fall through to the base rules, which give index.html except for favicon.ico and webjar
 * paths.
 */
package com.dravanix.webui.config;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.resolver.ReleaseFlags;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationPropertiesService;
import com.dravanix.server.license.ILicenseManager;

import org.springframework.core.io.Resource;

/**
 * This {@link BaseVueResourceResolver} resolves the end point for a VUE based resource, usually a
 * vue JS application.
 */
public class SecuFormsVueResourceResolver extends BaseVueResourceResolver {

  /**
   * Second page resource, built from the same collaborators as the main page and returned only for
   * portal paths.
   */
  protected final Resource secuformPortalresource;

  public SecuFormsVueResourceResolver(
      IConfigManager configManager,
      ILicenseManager licenseManager,
      PipConfigurationPropertiesService pipConfigurationPropertiesService,
      ReleaseFlags releaseFlags) {
    super(
        new VueClassPathResource(
            VUE_DIR + "secuforms/index.html",
            configManager,
            licenseManager,
            pipConfigurationPropertiesService,
            releaseFlags));
    this.secuformPortalresource =
        new VueClassPathResource(
            VUE_DIR + "secuforms/client.html",
            configManager,
            licenseManager,
            pipConfigurationPropertiesService,
            releaseFlags);
  }

  public ResourceType getResourceType() {
    return ResourceType.SECUFORM;
  }

  @Override
  protected Resource resolve(String requestPath) {
    // This is a substring test, checked before the base rules: portal/forms/7 and /app/portal/x
    // both get client.html. The base resolveUrlPath also calls this override, so URLs follow the
    // same split.
    if (requestPath.contains("portal/")) {
      return this.secuformPortalresource;
    }
    return super.resolve(requestPath);
  }
}
