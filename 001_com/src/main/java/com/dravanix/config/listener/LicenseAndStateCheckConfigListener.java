/*
 * Rejects configuration changes that the current license or module state does not allow, by
 * throwing ConfigException. Only properties whose group requires a license are checked, both for
 * saved values and for shadow values. The group name is looked up in the license's module map.
 * Then, unless the property is itself the module's enabled flag, the module's enabled flag must
 * not be FALSE.
 */
package com.dravanix.config.listener;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.manager.IModuleConfigManager;
import com.dravanix.config.model.IPropertyChange;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.resource.IShadowResource;
import com.dravanix.license.ILicenseHolder;
import com.dravanix.license.License;
import com.dravanix.server.license.StaticLicenseHolder;

import java.io.Serializable;
import java.util.Collection;

import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

/**
 * <p>
 * {@link IConfigListener} to check if the current license includes permissions
 * that allows changing the configuration values and if the configurable feature
 * is enabled. If not a {@link ConfigException} is thrown.
 * </p>
 * 
 */
@Log4j2
@RequiredArgsConstructor
public class LicenseAndStateCheckConfigListener extends AbstractConfigListenerAdapter {

	private final IConfigManager configManager;

	private final IModuleConfigManager moduleConfigManager;

	/**
	 * By default a StaticLicenseHolder supplies the license; setting this to null makes every
	 * check throw IllegalStateException in getLicense.
	 */
	@Setter
	private ILicenseHolder licenseHolder = new StaticLicenseHolder();

	/**
	 * <p>
	 * Checks if the current license is eligible to modify the given property.
	 * </p>
	 *
	 * @param propDef The property to check the license for.
	 */
	private void checkLicense(IPropertyDefinition propDef) {
		// The group name serves both as the license module key and as the module whose enabled
		// flag is read below.
		String name = propDef.getGroup().getName();
		License license = getLicense();

		if (license == null) {
			throw new ConfigException("Value of property " + propDef.getName()
					+ "' in feature '" + name + "' cannot be changed since license is null!");
		}
		log.debug("Checking for license violations of property '{}' and group name '{}'", propDef.getName(), name);
		if (!license.getModules().containsKey(name)) {
			throw new ConfigException("Value of property " + propDef.getName()
					+ "' cannot be changed since no license permission for feature '"
					+ name + "' exists!");
		}
		String propertyName = propDef.getName();
		// The module's own enabled flag is exempt from this check; otherwise a disabled module
		// could never be switched back on.
		if (!moduleConfigManager.isModuleEnabledProperty(propertyName)) {
			String moduleEnabledPropertyName = moduleConfigManager.getModuleEnabledPropertyName(name);
			Boolean enabled = configManager.findValueBoolean(moduleEnabledPropertyName);
			// A null flag counts as allowed; only an explicit FALSE blocks the change.
			if (enabled != null && !enabled) {
				throw new ConfigException("Value of property " + propDef.getName()
						+ "' cannot be changed since '" + name + "' is not enabled!");
			}
		}
	}

	private License getLicense() {
		if (licenseHolder == null) {
			throw new IllegalStateException("No license holder set.");
		}
		return licenseHolder.getLicense();
	}

	@Override
	public void onSaveValues(Collection<IPropertyChange> propertyChanges) {
		// Changes are checked in order, and the first failing check throws, which stops the whole
		// batch.
		propertyChanges.stream()
				.filter(change ->  change.getPropertyDefinition().getGroup().isRequiresLicense())
				.forEach(change ->  checkLicense(change.getPropertyDefinition()));
	}

	@Override
	public void onShadowValue(IPropertyDefinition propDef, Serializable shadowValue, IShadowResource resource) {
		// Shadow values get the same license and state check as saved values.
		if (propDef.getGroup().isRequiresLicense()) {
			checkLicense(propDef);
		}
	}
}
