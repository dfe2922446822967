/*
 * Keeps module enabled flags consistent with module dependencies. While values are being saved,
 * enabling a module also enables its disabled dependencies, and disabling a module also disables
 * its enabled dependents. Each of these is done by a nested configManager.saveValue call. After
 * saving, module roles are updated. Two static sets, keyed by thread and module, record the
 * modules being handled so that the nested saves do not cascade back.
 */
package com.dravanix.config.listener;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.manager.IModuleConfigManager;
import com.dravanix.config.model.IPropertyChange;
import com.dravanix.server.manager.security.ISecurityManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * Class to check the dependent modules after enable/disable of the module.
 * </p>
 * 
 */
@AllArgsConstructor
public class ModuleStateChangeConfigListener extends AbstractConfigListenerAdapter {

	/**
	 * These sets are static, so all instances share them; the synchronized wrapper allows
	 * concurrent add, remove and contains calls.
	 */
	private static final Set<String> DISABLING_MODULES = Collections.synchronizedSet(new HashSet<>());

	private static final Set<String> ENABLING_MODULES = Collections.synchronizedSet(new HashSet<>());

	/**
	 * For example, thread id 7 and module "m" give "7:m", so one thread's cascade does not hide
	 * the same module from another thread.
	 */
	private static String threadKey(String module) {
		return Thread.currentThread().getId() + ":" + module;
	}

	private IConfigManager configManager;

	private IModuleConfigManager moduleConfigManager;

	private ISecurityManager securityManager;

	@Transactional
	@Override
	public void afterSaveValues(Collection<IPropertyChange> propertyChanges) {
		// updateModuleRoles is called once for each changed module flag, not once per batch.
		propertyChanges.stream()
				.filter(change -> moduleConfigManager.isModuleEnabledProperty(change.getPropertyDefinition().getName()) &&
						!isOldAndNewValueEqual((Boolean) change.getOldValue(), (Boolean) change.getNewValue()))
				.forEach(change -> securityManager.updateModuleRoles(false));
	}

	@Transactional
	@Override
	public void onSaveValues(Collection<IPropertyChange> propertyChanges) {
		propertyChanges.stream()
				.filter(change -> moduleConfigManager.isModuleEnabledProperty(change.getPropertyDefinition().getName()) &&
						!isOldAndNewValueEqual((Boolean) change.getOldValue(), (Boolean) change.getNewValue()))
				.forEach(change -> {
					String name = change.getPropertyDefinition().getGroup().getName();
					// A new value of TRUE enables dependencies; FALSE or null takes the disabling
					// branch.
					if (Boolean.TRUE.equals(change.getNewValue())) {
						// Track the modules being enabled so that the nested saves do not enable them again
						ENABLING_MODULES.add(threadKey(name));
						// The finally block removes the marker even when a nested save throws, so
						// the module is not blocked on that thread later.
						try {
						// Example: enabling A, which depends on disabled B, saves B as TRUE. In
						// the nested pass for B, A's marker "t:A" filters A out, so A is not saved
						// again.
						moduleConfigManager.getDisabledModuleDependencies(name).stream()
								.filter(module -> !ENABLING_MODULES.contains(threadKey(module)))
								.map(moduleConfigManager::getModuleEnabledPropertyName)
								.forEach(moduleProperty -> {
									configManager.saveValue(moduleProperty, Boolean.TRUE);
								});
						} finally {
							ENABLING_MODULES.remove(threadKey(name));
						}
					} else {
						// Track the modules being disabled so that the nested saves do not disable them again
						DISABLING_MODULES.add(threadKey(name));
						try {
						// Disabling works in the other direction: it walks the modules that depend
						// on this one, not the modules this one depends on.
						moduleConfigManager.getEnabledModuleDependents(name).stream()
								.filter(module -> !DISABLING_MODULES.contains(threadKey(module)))
								.map(moduleConfigManager::getModuleEnabledPropertyName)
								.forEach(moduleProperty -> {
									configManager.saveValue(moduleProperty, Boolean.FALSE);
								});
						} finally {
							DISABLING_MODULES.remove(threadKey(name));
						}
					}
				});
	}


}
