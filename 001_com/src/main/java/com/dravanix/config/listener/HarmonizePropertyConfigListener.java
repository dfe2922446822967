/*
 * Resets dependent properties when a module is switched off. For each change to a module-enabled
 * flag whose Boolean value really changed, it looks at the module's group name. When the old value
 * was TRUE, it saves the reset value of every harmonize bean whose required module equals that
 * name. The flags are cast to Boolean, so a non-Boolean value on a module-enabled property throws
 * ClassCastException.
 */
package com.dravanix.config.listener;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.manager.IModuleConfigManager;
import com.dravanix.config.model.HarmonizePropertyBean;
import com.dravanix.config.model.IPropertyChange;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * Class that process the harmonize properties after enable/disable of the corresponding modules.
 * </p>
 * 
 */
@AllArgsConstructor
public class HarmonizePropertyConfigListener extends AbstractConfigListenerAdapter {

	private IConfigManager configManager;

	private IModuleConfigManager moduleConfigManager;

	/**
	 * Each bean pairs a required module name with a property name and the value that property gets
	 * when that module is turned off.
	 */
	private List<HarmonizePropertyBean> harmonizeProperties;

	@Transactional
	@Override
	public void onSaveValues(Collection<IPropertyChange> propertyChanges) {
		propertyChanges.stream()
				.filter(change -> moduleConfigManager.isModuleEnabledProperty(change.getPropertyDefinition().getName()) &&
						!isOldAndNewValueEqual((Boolean) change.getOldValue(), (Boolean) change.getNewValue()))
				.forEach(change -> {
					var oldValue = (Boolean) change.getOldValue();
					var name = change.getPropertyDefinition().getGroup().getName();
					// Only a change away from TRUE acts here: TRUE to FALSE triggers resets, while
					// FALSE or null to TRUE does nothing.
					if (Boolean.TRUE.equals(oldValue)) {
						harmonizeProperties.stream()
								.filter(bean -> name.equals(bean.getRequiredModule()))
								.forEach(bean -> {
									// Each save goes back through the config manager, so it can in
									// turn trigger the listeners for that property.
									configManager.saveValue(bean.getPropertyName(), bean.getResetValue());
								});
					}
				});
	}


}
