/*
 * Serves the submit box page. The base resolver holds one page resource, createSubmitTicket.html
 * from the secuforms webjar folder, and returns it for every path except favicon.ico and webjar
 * paths.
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
public class SubmitBoxVueResourceResolver extends BaseVueResourceResolver {

  public SubmitBoxVueResourceResolver(
      IConfigManager configManager,
      ILicenseManager licenseManager,
      PipConfigurationPropertiesService pipConfigurationPropertiesService,
      ReleaseFlags releaseFlags) {
    // No index.html is used here: the ticket page is the fallback for all other paths, with its
    // configuration filled in when it is read.
    super(
        new VueClassPathResource(
            VUE_DIR + "secuforms/createSubmitTicket.html",
            configManager,
            licenseManager,
            pipConfigurationPropertiesService,
            releaseFlags));
  }

  public ResourceType getResourceType() {
    return ResourceType.SUBMITBOX;
  }
}
