/*
 * Returns whatever item map was set on it; Lombok's generated getter implements getItems.
 */
package com.dravanix.webui.config.provider;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

@Data
public class SimpleListItemProvider implements IListItemProvider {

	private Map<String, Serializable> items;
}
