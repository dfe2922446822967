/*
 * Serves the secuauth Vue app. The base resolver gets one page resource for secuauth/index.html
 * and returns it for every path except favicon.ico and webjar paths, which are read from the
 * classpath.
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
public class SecuAuthVueResourceResolver extends BaseVueResourceResolver {

  public SecuAuthVueResourceResolver(
      IConfigManager configManager,
      ILicenseManager licenseManager,
      PipConfigurationPropertiesService pipConfigurationPropertiesService,
      ReleaseFlags releaseFlags) {
    // The page resource keeps these collaborators and uses them whenever the page is read, to fill
    // in its embedded configuration values.
    super(
        new VueClassPathResource(
            VUE_DIR + "secuauth/index.html",
            configManager,
            licenseManager,
            pipConfigurationPropertiesService,
            releaseFlags));
  }

  public ResourceType getResourceType() {
    return ResourceType.SECUAUTH;
  }
}
