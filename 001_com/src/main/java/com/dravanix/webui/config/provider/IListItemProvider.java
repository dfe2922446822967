/*
 * Supplies selectable items as a map from key to value.
 */
package com.dravanix.webui.config.provider;

import java.io.Serializable;
import java.util.Map;

@FunctionalInterface
public interface IListItemProvider {

	Map<String, Serializable> getItems();
}
