/*
 * Lets user administrators query module configuration. They can get the full set of modules a
 * module depends on, the set that depends on it, and the name of the property that enables it.
 * Each call goes to the module config manager under a ROLE_USER_ADMIN check.
 */
package com.dravanix.server.service;

import com.dravanix.config.manager.IModuleConfigManager;
import com.dravanix.service.IModuleConfigService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("moduleConfigService")
public class ModuleConfigServiceImpl extends BaseService implements IModuleConfigService {

	private IModuleConfigManager moduleConfigManager;

	@Override
	@PreAuthorize("hasRole('ROLE_USER_ADMIN')")
	public Set<String> getAllModuleDependencies(String moduleIdentifier) {
		return this.moduleConfigManager.getAllModuleDependencies(moduleIdentifier);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_USER_ADMIN')")
	public Set<String> getAllModuleDependents(String moduleIdentifier) {
		return this.moduleConfigManager.getAllModuleDependents(moduleIdentifier);
	}

	@Override
	@PreAuthorize("hasRole('ROLE_USER_ADMIN')")
	public String getModuleEnabledPropertyName(String moduleIdentifier) {
		return this.moduleConfigManager.getModuleEnabledPropertyName(moduleIdentifier);
	}

	/**
	 * denyAll keeps this setter out of reach through the secured proxy, while autowiring still
	 * calls it on the bean to supply the manager that all three queries use.
	 */
	@PreAuthorize("denyAll")
	@Autowired
	public void setModuleConfigManager(IModuleConfigManager moduleConfigManager) {
		this.moduleConfigManager = moduleConfigManager;
	}
}
