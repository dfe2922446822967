/*
 * Holds the navigation state of one request: the entry of the page being shown, the map of all
 * entries, and a breadcrumb from the tree root down to that entry. The breadcrumb is built on
 * first access and reused afterwards.
 */
package com.dravanix.webui.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Getter;

@Getter
public class NavigationInstance {

	// Selected entry is the current showing page.
	private NavigationEntry selectedEntry;
	private List<NavigationEntry> breadCrumb;
	private final Map<String, NavigationEntry> entries;

	public NavigationInstance(final NavigationEntry entry, final Map<String, NavigationEntry> entries) {
		this.selectedEntry = entry;
		this.entries = entries;
	}

	private void createBreadCrumb(final List<NavigationEntry> _breadCrumb, final NavigationEntry _entry) {
		_breadCrumb.add(_entry);
		if (_entry.getParent() != null) {
			createBreadCrumb(_breadCrumb, _entry.getParent());
		}
	}

	public List<NavigationEntry> getBreadCrumb() {
		if (breadCrumb != null) {
			return breadCrumb;
		}

		NavigationEntry localSelectedEntry = getSelectedEntry();
		if (localSelectedEntry instanceof NavigationEntryReference) {
			// A reference is swapped for its target so the path follows the target's own parents.
			localSelectedEntry = ((NavigationEntryReference) localSelectedEntry).getTargetEntry();
		}

		List<NavigationEntry> createdBreadCrumb = new ArrayList<>();
		createBreadCrumb(createdBreadCrumb, localSelectedEntry);
		// The recursion collects from the entry up to the root, and reversing puts the root first:
		// detail, inbox, root becomes root, inbox, detail.
		Collections.reverse(createdBreadCrumb);

		// Freezing list to avoid modification after processing
		breadCrumb = Collections.unmodifiableList(createdBreadCrumb);
		return breadCrumb;
	}

	public String getSelectedEntryId() {
		return selectedEntry.getId();
	}

}
