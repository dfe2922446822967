/*
 * Resolves a FileResourceReference into a single FileResource. Paths starting with classpath:/ are
 * looked up as classpath resources, with any jar file system mounted first so that Path.of can
 * handle jar URIs. Every other path is used as a plain file system path. supports limits resolve
 * to FileResourceReference.
 */
package com.dravanix.resolver;

import com.dravanix.util.Assert;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Path;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class FileResourceResolver extends BaseResourceResolver<FileResourceReference> {

  @Override
  public List<IResource> doResolve(FileResourceReference ref) {
    Path file;

    // Stripping the prefix keeps the leading slash, so the lookup is relative to the classpath
    // root. For example, "classpath:/data.txt" becomes "/data.txt" and resolves as
    // data.txt at the classpath root.
    if (ref.getPath().startsWith("classpath:/")) {
      URL resource = getClass().getResource(ref.getPath().substring("classpath:".length()));
      Assert.notNull(resource, "Given reference can not be resolved: " + ref.getPath());
      try {
        // Path.of on a jar URI needs that jar's file system to be open, so it is mounted before
        // the conversion.
        handleJarRessource(resource.toURI());
        file = Path.of(resource.toURI());
      } catch (URISyntaxException | IOException e) {
        // On failure the raw reference path, still carrying its classpath: prefix, is used as a
        // file system path.
        file = Path.of(ref.getPath());
        log.error("Unable to parse orl load from url {}", resource, e);
      }
    } else {
      file = Path.of(ref.getPath());
    }

    IResource res = new FileResource(file);
    // The list always holds exactly one resource, whether or not the file exists.
    List<IResource> resources = new ArrayList<>(1);
    resources.add(res);

    log.debug("Resolved FileResourceReference '{}'", ref);

    return resources;
  }

  private void handleJarRessource(URI uri) throws IOException {
    // Only jar URIs need a mounted file system; file URIs resolve directly.
    if (!"jar".equals(uri.getScheme()))
      return;
    for (FileSystemProvider provider : FileSystemProvider.installedProviders()) {
      if (provider.getScheme().equalsIgnoreCase("jar")) {

        try {
          // getFileSystem throws FileSystemNotFoundException if the jar is not yet mounted; in
          // that case a new file system is created and left open for later lookups.
          provider.getFileSystem(uri);
        } catch (FileSystemNotFoundException e) {
          provider.newFileSystem(uri, Collections.<String, String>emptyMap());
        }
      }
    }
  }

  @Override
  public boolean supports(Class<?> type) {
    // This is true for FileResourceReference and its supertypes, so resolve, which passes the
    // reference's runtime class, accepts FileResourceReference instances.
    return type.isAssignableFrom(FileResourceReference.class);
  }
}
