package com.dravanix.config.manager;

import com.dravanix.service.IModuleConfigService;

import java.util.Set;

/**
 * Interface for a manager able to operate on module based config properties/property groups.
 */
public interface IModuleConfigManager extends IModuleConfigService {

	/**
	 * Returns a set of all disabled module / configuration property group names that are dependencies of the module
	 * configuration property group with the given name.
	 *
	 * @param moduleIdentifier An identifier of module/configuration property group.
	 * @return A set of disabled module names that are dependencies of the module configuration with the given name.
	 *
	 */
	Set<String> getDisabledModuleDependencies(String moduleIdentifier);

	/**
	 * Returns a set of all enabled module / configuration property group names that are depending on the module
	 * configuration property group with the given name.
	 *
	 * @param moduleIdentifier An identifier of module/configuration property group.
	 * @return A set of enabled module names that are depending on the module configuration with the given name.
	 *
	 */
	Set<String> getEnabledModuleDependents(String moduleIdentifier);

	/**
	 * Determines if the given module's config property group (and thus the module) is licensed. This returns false,
	 * when the module is not contained in the modules of the license.
	 *
	 * @param moduleIdentifier The module property group identifier (e.g. example.awesome, core.multidep).
	 * @return True, when the given module is licensed. False, otherwise.
	 */
	boolean isModuleLicensed(String moduleIdentifier);


	/**
	 * Determines if the property with the given name is an enabled property of a module configuration property group.
	 *
	 * @param propertyName The propertyName to check.
	 * @return True, if the given propertyName is an enabled property of a module configuration property group. False, otherwise.
	 */
	boolean isModuleEnabledProperty(String propertyName);
}
