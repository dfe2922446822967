/*
 * Callback through which an object is handed a ContentReferenceResolver; because it is functional,
 * a lambda can implement it.
 */
package com.dravanix.content;

@FunctionalInterface
public interface IContentReferenceResolverAware {

  void setContentReferenceResolver(ContentReferenceResolver contentReferenceResolver);

}
