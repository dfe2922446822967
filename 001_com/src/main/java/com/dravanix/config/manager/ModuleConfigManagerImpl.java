/*
 * Answers module questions on top of the injected config manager: dependencies are followed
 * through each property group's comma-separated dependency string, and dependents are found by
 * scanning every known module name plus every role. Both walks share one growing set between
 * recursive calls, which doubles as the visited set and stops cycles. The public dependency and
 * dependent queries drop the starting module, and the filtered variants then keep only modules
 * whose "<module>.enabled" value matches. Licensing is checked against a license holder the class
 * creates itself.
 */
package com.dravanix.config.manager;

import com.dravanix.config.model.IPropertyGroupDefinition;
import com.dravanix.license.ILicenseHolder;
import com.dravanix.server.license.StaticLicenseHolder;
import com.dravanix.server.util.RoleUtil;
import com.dravanix.util.Assert;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Manager able to process module based configurations/config property groups.
 */
@Component ("moduleConfigManager")
public class ModuleConfigManagerImpl implements IModuleConfigManager {

	private final IConfigManager configManager;
	// Created here rather than injected, so every instance reads the license through its own
	// StaticLicenseHolder.
	private final ILicenseHolder licenseHolder = new StaticLicenseHolder();

	public ModuleConfigManagerImpl (
			@Qualifier ("configManager") IConfigManager configManager) {
		this.configManager = configManager;
	}

	// Names starting with "ROLE_", such as roles added by getModuleDependents, are dropped before
	// the enabled lookup.
	private Set<String> filterModulesByEnabledProperty (Set<String> unfiltered, boolean enabled) {
		return unfiltered.stream ()
				.filter (moduleName -> !moduleName.startsWith ("ROLE_"))
				.filter (moduleName -> {
					String propertyName = getModuleEnabledPropertyName (moduleName);
					// A null value matches neither true nor false, so such a module appears in
					// neither the enabled nor the disabled result.
					Boolean value = configManager.findValueBoolean (propertyName);
					return Boolean.valueOf (enabled).equals (value);
				}).collect (Collectors.toSet ());
	}

	@Override
	public Set<String> getAllModuleDependencies (String moduleIdentifier) {
		Set<String> dependencies = getModuleDependencies (moduleIdentifier, new HashSet<> ());
		// The walk can add the start module again through a cycle, e.g. A -> B -> A yields {B, A},
		// so it is removed here.
		dependencies.remove (moduleIdentifier); // Remove property group itself
		return dependencies;
	}

	@Override
	public Set<String> getAllModuleDependents (String moduleIdentifier) {
		Set<String> dependents = getModuleDependents (moduleIdentifier, new HashSet<> ());
		dependents.remove (moduleIdentifier); // Remove property group itself
		return dependents;
	}

	@Override
	public Set<String> getDisabledModuleDependencies (String moduleIdentifier) {
		return this.filterModulesByEnabledProperty (getAllModuleDependencies (moduleIdentifier), false);
	}

	@Override
	public Set<String> getEnabledModuleDependents (String moduleIdentifier) {
		return this.filterModulesByEnabledProperty (getAllModuleDependents (moduleIdentifier), true);
	}

	// The shared set is both the result and the visited set: a name already present is not
	// descended into again, which ends cycles.
	private Set<String> getModuleDependencies (String moduleIdentifier, Set<String> dependencies) {
		Assert.notNullOrEmpty (moduleIdentifier, "Module identifier/property group name must be given!");
		Assert.notNull (dependencies, "Dependencies collection must be given!");

		IPropertyGroupDefinition propertyGroupDef = configManager.getConfigDefinition ().findPropertyGroupDefinition (moduleIdentifier);

		if (propertyGroupDef != null) {
			// Entries are not trimmed, so "a, b" yields "a" and " b"; an empty string splits to
			// [""], which the empty check below skips.
			String[] propertyGroupDependencies = propertyGroupDef.getDependencies ().split (",");
			for (String dep : propertyGroupDependencies) {
				if (!dep.isEmpty ()) {
					if (!dependencies.contains (dep)) {
						dependencies.add (dep);
						dependencies.addAll (getModuleDependencies (dep, dependencies));
					}
				}
			}
		} else {
			// Thrown for the start module and also for any transitive dependency without a
			// definition, which aborts the whole walk.
			throw new ConfigException ("No property group definition found for '" + moduleIdentifier + "'!");
		}

		return dependencies;
	}

	private Set<String> getModuleDependents (String moduleIdentifier, Set<String> dependents) {
		Assert.notNullOrEmpty (moduleIdentifier, "Module identifier/property group name must be given!");
		Assert.notNull (dependents, "Dependents collection must be given!");

		// Each module name other than the target must have a property group definition, or
		// addModuleDependencies throws.
		Set<String> moduleNames = com.dravanix.license.Module.ALL_MODULE_NAMES;
		List<String> roles = RoleUtil.getAllRoles ();

		// Look at each other module if it has the moduleIdentifier as a dependency
		for (String otherModuleName : moduleNames) {
			if (!otherModuleName.equals (moduleIdentifier)) {
				IPropertyGroupDefinition otherPropertyGroup = configManager.getConfigDefinition ().findPropertyGroupDefinition (otherModuleName);
				this.addModuleDependencies (moduleIdentifier, dependents, otherModuleName, otherPropertyGroup);
			}
		}

		// Look if any role directly depends on the module
		for (String role : roles) {
			// Only roles that name the module directly are added; roles depending on a dependent
			// module are not followed.
			if (RoleUtil.getRoleDependencies (role).contains (moduleIdentifier)) {
				dependents.add (role);
			}
		}

		return dependents;
	}

	/**
	 * Check the module dependencies of another module to see if it has "moduleIdentifier" as a dependency.
	 *
	 * @param moduleIdentifier          The module identifier to look for in dependencies.
	 * @param dependents                Dependents.
	 * @param otherModuleName           Other module name to look for the moduleIdentifier.
	 * @param otherPropertyGroup        Property group definition of the other module.
	 */
	private void addModuleDependencies (String moduleIdentifier, Set<String> dependents, String otherModuleName, IPropertyGroupDefinition otherPropertyGroup) {
		if (otherPropertyGroup != null) {
			// Check module dependencies for a dependency on the moduleIdentifier
			String[] propertyGroupDependencies = otherPropertyGroup.getDependencies ().split (",");
			for (String dep : propertyGroupDependencies) {
				// Only exact matches count, so a dependency written with surrounding spaces is not
				// found.
				if (dep.equals (moduleIdentifier) && !dep.isEmpty ()) {
					if (!dependents.contains (otherModuleName)) {
						// Adding before recursing marks the module as visited, so a cycle among
						// dependents stops here.
						dependents.add (otherModuleName);
						// Add the dependents of this property group/module as well
						dependents.addAll (getModuleDependents (otherModuleName, dependents));
					}
				}
			}
		} else {
			throw new ConfigException ("No property group definition found for '" + otherModuleName + "'!");
		}
	}

	@Override
	public String getModuleEnabledPropertyName (String moduleIdentifier) {
		Assert.notNullOrEmpty (moduleIdentifier, "Module identifier must not be null nor empty!");
		// For example, "core.multidep" becomes "core.multidep.enabled".
		return moduleIdentifier + ".enabled";
	}

	@Override
	public boolean isModuleEnabledProperty (String propertyName) {
		Assert.notNull (propertyName, "Property name may not be null!");
		// Only names beginning with "config.group" and ending in ".enabled" qualify.
		return propertyName.startsWith ("config.group") && propertyName.endsWith (".enabled");
	}

	@Override
	public boolean isModuleLicensed (String moduleIdentifier) {
		// True only when the license's module map has this exact identifier as a key.
		return licenseHolder.getLicense ().getModules ().containsKey (moduleIdentifier);
	}
}
