/*
 * Reads the delivery-cleanup expiration settings from the config manager. A lookup is scoped to a
 * property holder when the Optional holds one, and uses the global setting otherwise. Expiration
 * counts as enabled only when both the global and the cleanup flags are true. When it is disabled,
 * the minimum and maximum come back as 0, and the day variants convert the millisecond values. The
 * config manager is injected through a setter and must be set before any method is called.
 */
package com.dravanix.server.util;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IPropertyHolder;
import com.dravanix.util.DateTimeUtil;

import java.io.Serializable;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class ShareExpirationInformer {

	/**
	 * Set only by setConfigManager, so it stays null until Spring injects the bean qualified as
	 * configManager.
	 */
	private IConfigManager configManager;

	/**
	 * Returns 0 when expiration is disabled. Otherwise the stored value is cast to Long, so the
	 * setting must hold a Long.
	 */
	public long getMaxExpirationTimeInMillis(Optional<IPropertyHolder> propertyHolderOptional) {
		return isExpirationEnabled(propertyHolderOptional)
				? (Long) findValue("dravanix.delivery.cleanup.expiration.max",propertyHolderOptional)
				: 0;
	}

	public long getMinExpirationTimeInMillis(Optional<IPropertyHolder> propertyHolderOptional) {
		return isExpirationEnabled(propertyHolderOptional)
				? (Long) findValue("dravanix.delivery.cleanup.expiration.min",propertyHolderOptional)
				: 0;
	}

	/**
	 * Converts the millisecond result through DateTimeUtil, so a disabled expiration passes 0
	 * millis into the conversion.
	 */
	public int getMaxExpirationTimeInDays(Optional<IPropertyHolder> propertyHolderOptional) {
		return DateTimeUtil.millisToDays(getMaxExpirationTimeInMillis(propertyHolderOptional));
	}

	public int getMinExpirationTimeInDays(Optional<IPropertyHolder> propertyHolderOptional) {
		return DateTimeUtil.millisToDays(getMinExpirationTimeInMillis(propertyHolderOptional));
	}

	public boolean isExpirationCustomizable(Optional<IPropertyHolder> propertyHolderOptional) {
        // The custom flag is read before the enabled check and regardless of it, so it must
        // resolve to a non-null boolean even when expiration is disabled.
        boolean customEnabled = (boolean) findValue("dravanix.delivery.cleanup.expiration.custom.enabled", propertyHolderOptional);
		return isExpirationEnabled(propertyHolderOptional) && customEnabled;
	}

    /**
     * With a holder present, the value is looked up on that holder; with an empty Optional, the
     * plain global lookup is used.
     */
    private Serializable findValue(String systemParameter, Optional<IPropertyHolder> propertyHolderOptional) {
		if (propertyHolderOptional.isPresent()) {
			return configManager.findValueOnPropertyHolder(systemParameter, propertyHolderOptional.get());
		}
		return configManager.findValue(systemParameter);
    }

    /**
     * Both flags go through the same holder-or-global lookup, and both are unboxed, so each must
     * resolve to a non-null boolean.
     */
    public boolean isExpirationEnabled (Optional<IPropertyHolder> propertyHolderOptional) {
		boolean globalEnabled = (boolean) findValue("dravanix.delivery.cleanup.global.enabled", propertyHolderOptional);
        boolean cleanupEnabled = (boolean) findValue("dravanix.delivery.cleanup.enabled", propertyHolderOptional);
		return globalEnabled && cleanupEnabled;
	}

	@Autowired
	public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
		this.configManager = configManager;
	}

}
