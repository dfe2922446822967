/*
 * Reads configuration values by key, either globally or on a given property provider, with String
 * and Boolean variants of the untyped Serializable lookup. It also returns property definitions as
 * lists keyed by string, saves a map of values to a provider, which may throw ConfigException, and
 * builds API information.
 */
package com.dravanix.service;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.dto.rest.ApiInfoREST;
import com.dravanix.model.IPropertyProvider;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IConfigService extends IService {

	Map<String, List<IPropertyDefinition>> findGroupedPropertyDefinitionsForUserGroups();

	Serializable findValue(String key);

	Boolean findValueBoolean(String key);

	Serializable findValueOnPropertyProvider(String key, IPropertyProvider propertyProvider);

	String findValueString(String key);

	String findValueStringOnPropertyProvider(String key, IPropertyProvider propertyProvider);

	boolean saveValues(Map<String, Serializable> values, IPropertyProvider propertyProvider) throws ConfigException;

	ApiInfoREST buildApiInfo();
}
