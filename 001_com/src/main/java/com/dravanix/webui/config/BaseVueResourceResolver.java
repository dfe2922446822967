package com.dravanix.webui.config;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.lang.NonNull;
import org.springframework.web.servlet.resource.PathResourceResolver;
import org.springframework.web.servlet.resource.ResourceResolverChain;

/**
 * This {@link PathResourceResolver} resolves the end point for a VUE based resource, usually a vue
 * JS application.
 */
public class BaseVueResourceResolver extends PathResourceResolver {

  /**
   * Single fallback page returned for every path not matched as a static file.
   */
  protected final Resource resource;
  protected static final String VUE_DIR = "/META-INF/resources/webjars/";

  /**
   * resources in the root path of the vue project
   */
  private final List<String> rootStaticFiles = Collections.singletonList("favicon.ico");

  public BaseVueResourceResolver(Resource resource) {
    this.resource = resource;
  }

  /**
   * Exact "favicon.ico" or paths starting with VUE_DIR map to a new classpath resource under
   * VUE_DIR, e.g. "favicon.ico" becomes VUE_DIR + "favicon.ico". Any other path, including deep
   * client routes, gets the app page.
   */
  protected Resource resolve(String requestPath) {
    // root static files and webjar paths are served from the classpath, everything else gets the app page
    if (this.rootStaticFiles.contains(requestPath) || requestPath
        .startsWith(VUE_DIR)) {
      return new ClassPathResource(requestPath.startsWith(VUE_DIR) ? requestPath : VUE_DIR + requestPath);
    }
    return this.resource;
  }

  @Override
  public Resource resolveResource(
      final HttpServletRequest request, @NonNull final String requestPath,
      @NonNull final List<? extends Resource> locations,
      @NonNull final ResourceResolverChain chain) {
    return this.resolve(requestPath);
  }

  /**
   * If no URL can be built for the resolved resource, only its file name is returned.
   */
  @Override
  public String resolveUrlPath(@NonNull final String resourcePath,
      @NonNull final List<? extends Resource> locations, @NonNull final ResourceResolverChain chain) {
    Resource resource = this.resolve(resourcePath);
    try {
      return resource.getURL().toString();
    } catch (IOException e) {
      return resource.getFilename();
    }
  }

  /**
   * Identifies which app a resolver serves.
   */
  enum ResourceType {
    SECUFORM,
    DATAROOM,
    SUBMITBOX,
    SECUMAIL,
    SECUAUTH,
    ADMINISTRATION,
  }
}
