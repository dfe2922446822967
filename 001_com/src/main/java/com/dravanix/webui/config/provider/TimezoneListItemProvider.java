/*
 * Lists every JVM time zone ID, sorted and mapped to itself. The map is built on the first call
 * and then cached.
 */
package com.dravanix.webui.config.provider;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.stereotype.Component;

@Component("timezoneProvider")
public class TimezoneListItemProvider implements IListItemProvider {

	/**
	 * Volatile and assigned only once filled, so other threads see a complete map; concurrent
	 * first calls may each build an equal one.
	 */
	private volatile LinkedHashMap<String, Serializable> items;

	@Override
	public Map<String, Serializable> getItems() {

		// return cached version
		LinkedHashMap<String, Serializable> cached = items;
		if (cached != null) {
			return cached;
		}

		LinkedHashMap<String, Serializable> result = new LinkedHashMap<>();
		String[] availableIDs = TimeZone.getAvailableIDs();
		Arrays.sort(availableIDs);
		for (String id : availableIDs) {
			result.put(id, id);
		}

		items = result;
		return result;
	}

}
