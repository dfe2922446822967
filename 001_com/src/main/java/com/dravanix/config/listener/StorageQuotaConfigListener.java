package com.dravanix.config.listener;

import com.dravanix.config.model.IPropertyChange;
import com.dravanix.server.manager.storage.IStorageManager;

import java.util.Collection;
import java.util.Objects;

import lombok.AllArgsConstructor;

/**
 * <p>
 * Listens for changes in storage quota relevant property fields. Signals that the changes have effects on global storage
 * quota, when a relevant change detected.
 * </p>
 * 
 */
@AllArgsConstructor
public class StorageQuotaConfigListener extends AbstractConfigListenerAdapter {

	private final IStorageManager storageManager;

	@Override
	public void onSaveValues(Collection<IPropertyChange> propertyChanges) {
		// Only flags the quota as dirty. Once is enough however many matching changes the batch
		// contains.
		if (propertyChanges.stream().anyMatch(this::isGlobalStorageQuotaChanged)) {
			storageManager.setStorageQuotaDirty(true);
		}
	}

	/**
	 * Checks whether the global storage quota property has changed its value.
	 */
	private boolean isGlobalStorageQuotaChanged(IPropertyChange propertyChange) {
		// Matches only this exact key. A null old value differs from any non-null new value, and equals treats the same number
		// held in different boxed types as a change.
		return "dravanix.storage.globalQuota".equals(propertyChange.getPropertyDefinition().getName()) &&
				!Objects.equals(propertyChange.getOldValue(), propertyChange.getNewValue());
	}

}
