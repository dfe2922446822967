package com.dravanix.webui.navigation;

import com.dravanix.util.Assert;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public class NavigationConfiguration {

	@Getter
	private final Map<String, NavigationEntry> navigationEntries;
	private final Map<String, NavigationEntry> uri2EntryMap = new HashMap<>();

	/**
	 * The given map is kept, not copied. In the URI index, entries sharing a URI overwrite each
	 * other and the last one iterated wins. Entries without an explicit uri are indexed under "/"
	 * + id.
	 */
	public NavigationConfiguration(final Map<String, NavigationEntry> entries) {
		Assert.notNull(entries, "Entries map may not be null!");
		navigationEntries = entries;
		// References in the map need their target set before this runs, because their getUri reads
		// it.
		for (NavigationEntry entry : navigationEntries.values()) {
			uri2EntryMap.put(entry.getUri(), entry);
		}
	}

	/**
	 * Searches for the {@link NavigationEntry} configuration matching the id.
	 * 
	 * @param id The id which is used for searching
	 * @return The {@link NavigationEntry} matching this id. If no matching entry could be found, null will be returned.
	 */
	public NavigationEntry findNavigationEntryById(final String id) {
		return navigationEntries.get(id);
	}

	/**
	 * Searches for the {@link NavigationEntry} configuration matching this RequestUri.
	 * 
	 * @param requestUri The requestUri which is used for searching.
	 * @return The {@link NavigationEntry} matching this requestUri. If no matching entry could be found, null will be returned.
	 */
	public NavigationEntry findNavigationEntryByUri(final String requestUri) {
		return uri2EntryMap.get(requestUri);
	}
}
