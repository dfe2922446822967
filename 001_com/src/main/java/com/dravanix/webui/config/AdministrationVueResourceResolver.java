/*
 * Serves the administration Vue app. One page resource for administration/index.html under the
 * webjar directory is built and handed to the base resolver. The base resolver returns it for any
 * request path other than favicon.ico or a webjar path.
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
public class AdministrationVueResourceResolver extends BaseVueResourceResolver {

  public AdministrationVueResourceResolver(
      IConfigManager configManager,
      ILicenseManager licenseManager,
      PipConfigurationPropertiesService pipConfigurationPropertiesService,
      ReleaseFlags releaseFlags) {
    // The collaborators go to the page resource, which uses them each time the page is read to
    // fill in its embedded configuration.
    super(
        new VueClassPathResource(
            VUE_DIR + "administration/index.html",
            configManager,
            licenseManager,
            pipConfigurationPropertiesService,
            releaseFlags));
  }

  public ResourceType getResourceType() {
    return ResourceType.ADMINISTRATION;
  }
}
