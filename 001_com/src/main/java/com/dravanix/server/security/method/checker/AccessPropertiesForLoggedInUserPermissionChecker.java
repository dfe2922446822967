/*
 * Decides whether the current authorities may write every property in the given map. Authorities
 * come from the authority provider, not from the loggedInUser parameter. An empty set denies
 * access and ROLE_ROOT allows everything. Otherwise each property name must have a definition, and
 * the caller must hold either the group's or the property's writable authority. A single failing
 * entry denies the whole map.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.config.authority.IAuthorityProvider;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Check if the current user has the right permissions to access the given properties.
 */
@Component("accessPropertiesForLoggedInUserPermissionChecker")
public class AccessPropertiesForLoggedInUserPermissionChecker extends BasePermissionChecker {

	@Autowired
	private IAuthorityProvider authorityProvider;

	@Autowired
	private IConfigManager configManager;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		Set<String> authorities = authorityProvider.findAuthorities();
		// This runs before the authority checks, so a failure here is not bypassed by ROLE_ROOT.
		Map<String, String> properties = verifyObject(arg, Map.class); // can throw exception

		if (authorities.isEmpty()) {
			return false;
		}
		// allow to modify all properties if ROLE_ROOT
		else if (authorities.contains("ROLE_ROOT")) {
			return true;
		} else {
			// An empty map passes, because the loop never runs and the method falls through to
			// true.
			for (Map.Entry<String, String> property : properties.entrySet()) {
				String propertyName = property.getKey();
				// The definitions map is fetched again for each entry; a name without a definition
				// denies the whole request.
				IPropertyDefinition propertyDefinition = configManager.getConfigDefinition()
						.getPropertyDefinitionsAsMap().get(propertyName);
				// property does not exist
				if (propertyDefinition == null) {
					return false;
				}

				String groupAuthority     = propertyDefinition.getGroup().getWritable();
				String propertyAuthority  = propertyDefinition.getWritable();

				// Either authority is enough. For example, with group writable "ROLE_A" and
				// property writable "ROLE_B", a user holding only ROLE_B passes this entry.
				boolean hasGroupAuthority = authorities.contains(groupAuthority);
				boolean hasPropertyAuthority = authorities.contains(propertyAuthority);

				// logged in user has not the needed permission to access the group
				if (!(hasGroupAuthority || hasPropertyAuthority)) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return null;
	}

	/**
	 * These setters allow the field-injected collaborators to be replaced after construction.
	 */
	public void setAuthorityProvider(final IAuthorityProvider authorityProvider) {
		this.authorityProvider = authorityProvider;
	}

	public void setConfigManager(final IConfigManager configManager) {
		this.configManager = configManager;
	}
}
