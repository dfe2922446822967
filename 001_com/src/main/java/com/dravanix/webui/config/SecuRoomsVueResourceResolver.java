/*
 * Serves the securooms Vue app and reports its kind as DATAROOM. The base resolver returns the
 * securooms/index.html page for every path except favicon.ico and webjar paths.
 */
package com.dravanix.webui.config;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.resolver.ReleaseFlags;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.PipConfigurationPropertiesService;
import com.dravanix.server.license.ILicenseManager;

/**
 * This {@link BaseVueResourceResolver} resolves the end point for a VUE based resource, usually a
 * vue JS application.
 */
public class SecuRoomsVueResourceResolver extends BaseVueResourceResolver {

  public SecuRoomsVueResourceResolver(
      IConfigManager configManager,
      ILicenseManager licenseManager,
      PipConfigurationPropertiesService pipConfigurationPropertiesService,
      ReleaseFlags releaseFlags) {
    // The page resource keeps these collaborators and uses them whenever the page is read, to fill
    // in its embedded configuration values.
    super(
        new VueClassPathResource(
            VUE_DIR + "securooms/index.html",
            configManager,
            licenseManager,
            pipConfigurationPropertiesService,
            releaseFlags));
  }

  public ResourceType getResourceType() {
    return ResourceType.DATAROOM;
  }
}
