package com.dravanix.config.listener;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IPropertyChange;

import java.util.Collection;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
 * <p>
 * Class that is use to trigger reconfiguring the logging settings after the configuration values are changed
 * </p>
 * 
 */
@Log4j2
@RequiredArgsConstructor
public class LogReconfiguringConfigListener extends AbstractConfigListenerAdapter {

	private final Set<String> loggingConfigKeys;

	@Setter
	private IConfigManager configManager;

	@Override
	public void afterSaveValues(Collection<IPropertyChange> propertyChanges) {
		// Logging is reconfigured at most once per batch, however many logging keys changed.
		// configManager must be set through the setter.
		if (propertyChanges.stream().anyMatch(this::hasLogConfigChanged)) {
			log.info("Reconfiguring logging after logging configuration was changed!");
			configManager.reconfigureLogging();
		}
	}

	/**
	 * Checks whether a logging related property has changed its value.
	 */
	private boolean hasLogConfigChanged(IPropertyChange propertyChange) {
		// Comparing via String.valueOf turns null into "null", and values of different types that
		// print the same count as unchanged.
		return loggingConfigKeys.contains(propertyChange.getPropertyDefinition().getName()) &&
				!isOldAndNewValueEqual(String.valueOf(propertyChange.getOldValue()), String.valueOf(propertyChange.getNewValue()));
	}

}
