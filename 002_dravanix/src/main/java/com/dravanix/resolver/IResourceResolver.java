/*
 * Turns a reference into resources, with supports deciding which reference classes are accepted.
 */
package com.dravanix.resolver;

import java.io.IOException;
import java.util.List;

public interface IResourceResolver<T extends IResourceReference> {

  List<IResource> resolve(T reference) throws IOException;

  boolean supports(Class<?> type);
}
