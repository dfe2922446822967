package com.dravanix.webui.navigation;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * Shows another entry under its own label and attributes. Most getters read targetEntry, so
 * setTargetEntry must be called before id, uri, hint, flags or layout id are used.
 */
@EqualsAndHashCode(callSuper = true)
public class NavigationEntryReference extends NavigationEntry {

	@Getter
	private NavigationEntry targetEntry;
	private final String ref;

	/**
	 * Reference to an existing entry with different label and/or attributes.
	 * 
	 * @param parent The parent of the collecting node
	 * @param id id of the current entry
	 * @param ref reference id (the targeting id)
	 * @param title title of the entry
	 * @param label label of the entry
	 */
	public NavigationEntryReference(final NavigationEntry parent, final String id, final String ref, final String title, final String label,
			final Map<String, String> attrs) {
		// The null uri and hint and the false flags are placeholders; the overriding getters
		// return the target's values.
		super(parent, id, null, title, label, null, false, false, false, attrs);
		this.ref = ref;
	}

	public NavigationEntryReference(final NavigationEntry parent, final String id, final String ref, final String title, final String label, final String badgeName,
			final NavigationBadgeResolver navigationBadgeAccessor, final Map<String, String> attrs) {
		super(parent, id, null, title, label, null, false, false, false, badgeName, navigationBadgeAccessor, attrs);
		this.ref = ref;
	}

	@Override
	public String getHint() {
		return targetEntry.getHint();
	}

	@Override
	public String getId() {
		// Returns the target's id. getRefId returns this reference's own id.
		return targetEntry.getId();
	}

	public String getLabel() {
		if (label != null) {
			return super.getLabel();
		}
		// Without an own label, the target's label is used, which itself falls back to the
		// target's id.
		return targetEntry.getLabel();
	}

	public String getLayoutId() {
		return targetEntry.getLayoutId();
	}

	public String getRefId() {
		return super.getId();
	}

	/**
	 * The reference's own attributes win. For example, own {a=1} and target {a=2, b=3} give {a=1,
	 * b=3}, written into this reference's map in place.
	 */
	void setTargetEntry(final NavigationEntry targeted) {
		this.targetEntry = targeted;

		// Merge attributes of reference and origin entry, but dont override own attributes
		for (Map.Entry<String, String> entry : targeted.getAttrs().entrySet()) {
			if (!getAttrs().containsKey(entry.getKey())) {
				getAttrs().put(entry.getKey(), entry.getValue());
			}
		}
	}

	public String getTargetId() {
		return ref;
	}

	@Override
	public String getUri() {
		return targetEntry.getUri();
	}

	public boolean isClickable() {
		return targetEntry.isClickable();
	}

	public boolean isDefault() {
		return targetEntry.isDefault();
	}

	public boolean isHidden() {
		return targetEntry.isHidden();
	}

	@Override
	public String toDescriptiveString() {
		if (targetEntry == null) {
			return "Reference{[id=" + getRefId() + ", ref=" + ref + "]}";
		}
		return "Reference{[id=" + getId() + ", ref=" + ref + "] " + targetEntry.toDescriptiveString() + "}";
	}

	@Override
	public String toString() {
		if (targetEntry != null) {
			return targetEntry.getUri();
		}
		return super.toString();
	}
}
