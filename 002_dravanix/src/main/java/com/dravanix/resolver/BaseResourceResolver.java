/*
 * Template for resolvers: the final resolve checks the reference with Assert.notNull, then asks
 * supports about the reference's runtime class and throws IOException if refused, and only then
 * hands over to the subclass's doResolve.
 */
package com.dravanix.resolver;

import com.dravanix.util.Assert;

import java.io.IOException;
import java.util.List;

public abstract class BaseResourceResolver<T extends IResourceReference> implements IResourceResolver<T> {

  /**
   * Resolves the specified reference
   */
  public abstract List<IResource> doResolve(T ref) throws IOException;

  @Override
  public final List<IResource> resolve(T ref) throws IOException {
    Assert.notNull(ref, "Reference may not be null!");

    if (!this.supports(ref.getClass())) {
      throw new IOException("Resolver [" + this.getClass().getName() + "] doesn't support given content reference [" + ref.getClass().getName() + "]!");
    }

    return doResolve(ref);
  }

  @Override
  public boolean supports(Class<?> type) {
    return true;
  }

}
