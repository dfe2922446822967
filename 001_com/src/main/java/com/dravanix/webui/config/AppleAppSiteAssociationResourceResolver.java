/*
 * Answers every request with the same classpath file: the apple-app-site-association JSON under
 * META-INF/resources.
 */
package com.dravanix.webui.config;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.lang.NonNull;
import org.springframework.web.servlet.resource.PathResourceResolver;
import org.springframework.web.servlet.resource.ResourceResolverChain;

public class AppleAppSiteAssociationResourceResolver extends PathResourceResolver {

  @Override
  public Resource resolveResource(final HttpServletRequest request,
      @NonNull final String requestPath, @NonNull final List<? extends Resource> locations,
      @NonNull final ResourceResolverChain chain) {
    // Request path, locations and chain are all ignored, so no later resolver in the chain is
    // reached, and a new resource object is made on each call.
    return new ClassPathResource("/META-INF/resources/apple-app-site-association.json");
  }
}
