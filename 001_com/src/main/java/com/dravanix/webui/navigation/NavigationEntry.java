/*
 * Models one node of the navigation tree: an id, optional uri, title, label and hint, display
 * flags, string attributes, and an optional badge read through a badge resolver. Constructing an
 * entry with a parent registers it in that parent's ordered child map, so the tree is built by
 * creating nodes top down. Unset display values fall back to the id, and equality rests on the id
 * alone.
 */
package com.dravanix.webui.navigation;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PACKAGE)
public class NavigationEntry {

	public static final String ATTRIBUTE_REQUIRES_MODULE = "requiresModule";
	public static final String ATTRIBUTE_REQUIRES_CONFIG_VALUE = "configValue";
	public static final String ATTRIBUTE_REQUIRES_FEATURE = "requiresFeature";
	public static final String ATTRIBUTE_REQUIRES_NOT_FEATURE = "requiresNotFeature";
	public static final String ATTRIBUTE_REQUIRES_LICENSE = "requiresLicense";
	public static final String ATTRIBUTE_HIDDEN_BY_ENTERPRISE_UI = "hiddenByEnterpriseUi";
	public static final String ATTRIBUTE_VISIBLE_FOR = "visibleFor";

	/* Optional attributes */
	protected String label;
	protected String title;

	@Getter
	private String id;
	@Getter
	private NavigationEntry parent;
	/**
	 * Keyed by child id in insertion order; adding a child whose id is already present replaces
	 * the earlier one but keeps its original position.
	 */
	private final LinkedHashMap<String, NavigationEntry> children = new LinkedHashMap<>();
	// Various Attributes interesting for different layouts
	private Map<String, String> attributes = new HashMap<>();
	private boolean isClickable;
	private boolean isDefault;
	private boolean isHidden;
	private String uri;
	@Getter
	private String hint;
	@Getter
	private String badgeID;
	/**
	 * Null when built with the shorter constructor, and getBadge then returns null.
	 */
	private NavigationBadgeResolver navigationBadgeResolver;

	public NavigationEntry(final NavigationEntry parent, final String id, final String uri, final String title, final String label, final String hint,
			final boolean isClickable, final boolean isDefault, final boolean isHidden, final Map<String, String> attributes) {
		// No badge id or resolver is set here, so this entry shows no badge.
		initializeProperties(parent, id, uri, title, label, hint, isClickable, isDefault, isHidden, attributes, null);
	}

	public NavigationEntry(final NavigationEntry parent, final String id, final String uri, final String title, final String label, final String hint,
			final boolean isClickable, final boolean isDefault, final boolean isHidden, final String badgeID,
			final NavigationBadgeResolver navigationBadgeResolver, final Map<String, String> attributes) {
		this.navigationBadgeResolver = navigationBadgeResolver;
		initializeProperties(parent, id, uri, title, label, hint, isClickable, isDefault, isHidden, attributes, badgeID);
	}

	void addChild(final NavigationEntry entry) {
		// Reads the id field rather than getId, so a subclass that overrides getId is still filed
		// under its own id.
		children.put(entry.id, entry);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NavigationEntry other = (NavigationEntry) obj;
		// Only ids are compared, matching hashCode; two entries with the same id are equal even
		// with different uri or parent.
		if (id == null) {
			return other.id == null;
		} else {
			return id.equals(other.id);
		}
	}

	public Map<String, String> getAttrs() {
		// Returns the live map, so a put by a caller changes this entry's attributes.
		return attributes;
	}

	/**
	 * @return The badge value resolved for this entry's badge id, or null if no navigation badge resolver is set.
	 */
	public String getBadge() {
		if (navigationBadgeResolver == null) {
			return null;
		}
		// With the resolver shown here, an unknown or null badge id throws IllegalStateException.
		return navigationBadgeResolver.resolveBadgeID(badgeID);
	}

	public Map<String, NavigationEntry> getChild() {
		// Live map, not a copy; changes show up in the tree.
		return children;
	}

	public Collection<NavigationEntry> getChildren() {
		return children.values();
	}

	public String getLabel() {
		return label != null ? label : id;
	}

	public String getLayoutId() {
		return id;
	}

	/**
	 * If the children map is empty the current entry is a leaf.
	 * 
	 * @return The number of children
	 */
	public int getNumberOfChildren() {
		return children.size();
	}

	/**
	 * The {@link #title} can be set explicit or will be taken from {@link #label}. If both are null it will fall back to {@link #id}.
	 * 
	 * @return Title for representing the entry
	 */
	public String getTitle() {
		return title != null ? title : getLabel();
	}

	public String getUri() {
		// Without a uri it is derived from the id: id inbox gives /inbox.
		return uri != null ? uri : "/" + id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the id feeds the hash, so entries equal by id share a hash code.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	private void initializeProperties(final NavigationEntry parent, final String id, final String uri, final String title, final String label, final String hint,
			final boolean isClickable, final boolean isDefault, final boolean isHidden, final Map<String, String> attributes, final String badgeID) {
		this.id = id;
		// A null argument keeps the empty default map; a given map is stored by reference, not
		// copied.
		if (attributes != null) {
			this.attributes = attributes;
		}
		this.isClickable = isClickable;
		this.isDefault = isDefault;
		this.isHidden = isHidden;
		this.uri = uri;
		this.title = title;
		this.label = label;
		this.hint = hint;
		this.badgeID = badgeID;
		this.parent = parent;
		// Runs after the id is assigned because addChild keys the child by this.id; with no parent
		// the entry is a root.
		if (parent != null) {
			this.parent.addChild(this);
		}
	}

	public boolean isClickable() {
		return isClickable;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public String toDescriptiveString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Entry{[id=");
		sb.append(id);
		sb.append("] [uri=");
		sb.append(getUri());
		sb.append("] [label=");
		sb.append(getLabel());
		sb.append("] [hint=");
		sb.append(getHint());
		sb.append("] [isDefault=");
		sb.append(isDefault());
		sb.append("] [isClickable=");
		sb.append(isClickable());
		sb.append("] [isHidden=");
		sb.append(isHidden());
		sb.append("] [");
		// Each attribute is followed by a comma and space, so id inbox with no uri, label or hint
		// and one attribute k=v gives Entry{[id=inbox] [uri=/inbox] [label=inbox] [hint=null]
		// [isDefault=false] [isClickable=false] [isHidden=false] [k=v, ]}.
		for (String key : getAttrs().keySet()) {
			sb.append(key);
			sb.append("=");
			sb.append(getAttrs().get(key));
			sb.append(", ");
		}
		sb.append("]}");
		return sb.toString();
	}

	@Override
	public String toString() {
		// Gives the same value as getUri but reads the field directly, so it ignores overrides of
		// getUri.
		return uri == null ? "/" + id : uri;
	}

}
