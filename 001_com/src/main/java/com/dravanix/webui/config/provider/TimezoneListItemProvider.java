package com.dravanix.webui.config.provider;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.springframework.stereotype.Component;

@Component("timezoneProvider")
public class TimezoneListItemProvider implements IListItemProvider {

	private LinkedHashMap<String, Serializable> items;

	@Override
	public Map<String, Serializable> getItems() {

		// return cached version
		if (items != null) {
			return items;
		}

		// LinkedHashMap keeps the sorted ID order, so Africa/Abidjan lists before
		// America/New_York. The map is built once and then returned from the cache.
		items = new LinkedHashMap<>();
		String[] availableIDs = TimeZone.getAvailableIDs();
		Arrays.sort(availableIDs);
		for (String id : availableIDs) {
			items.put(id, id);
		}

		return items;
	}

}
