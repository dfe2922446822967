package com.dravanix.service;

import java.util.Set;

/**
 * Dependencies and dependents are returned as sets of module names, so no name appears twice.
 */
public interface IModuleConfigService extends IService {

	/**
	 * This method collects all dependencies of the given module.
	 *
	 * @param module Name of module to collect dependencies.
	 * @return Real dependencies of given module.
	 */
	Set<String> getAllModuleDependencies(String module);

	/**
	 * This method collects all the modules that depend on the given module.
	 *
	 * @param module Name of module to collect dependents.
	 * @return All dependents of module.
	 */
	Set<String> getAllModuleDependents(String module);

	String getModuleEnabledPropertyName(String module);
}
