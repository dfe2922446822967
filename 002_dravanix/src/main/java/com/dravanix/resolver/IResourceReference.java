/*
 * Marker for serializable references that resolvers turn into resources.
 */
package com.dravanix.resolver;

import java.io.Serializable;

public interface IResourceReference extends Serializable {

}
