package com.dravanix.config.manager;

import com.dravanix.config.model.IConfigDefinition;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.model.IPropertyGroupDefinition;
import com.dravanix.model.IPropertyHolder;
import com.dravanix.model.IPropertyProvider;
import com.dravanix.model.IUser;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the configuration of the server. Every key must be defined in a
 * config-definition.xml. A value is looked up in this order: a shadow value (e.g. a system
 * property), the stored value, the default of the definition. Properties of scope "group" have one
 * value per user group; a user gets the values of the groups he belongs to.
 */
public interface IConfigManager {

    /** The definition of all groups and properties. */
    IConfigDefinition getConfigDefinition();

    /** True when the key is defined. */
    boolean containsProperty(String key);

    /**
     * The value of the key, typed as its config type stores it (Boolean, Long, String[], ...). For a
     * property of scope "group" this is the value of the logged-in user. Returns null for an
     * unknown key.
     */
    <T extends Serializable> T findValue(String key);

    /** The value in its string form. */
    String findValueString(String key);

    Boolean findValueBoolean(String key);

    Integer findValueInteger(String key);

    Long findValueLong(String key);

    String[] findValueStringArray(String key);

    /** The value of the holder (user), falling back to the values of his groups and the default. */
    Serializable findValueOnPropertyHolder(String key, IPropertyHolder propertyHolder);

    /** The value of the provider (user group), falling back to the default. */
    Serializable findValueOnPropertyProvider(String key, IPropertyProvider propertyProvider);

    String findValueStringOnPropertyProvider(String key, IPropertyProvider propertyProvider);

    /**
     * Saves one global value.
     *
     * @throws ConfigException if the key is unknown, the value invalid or a listener refuses the change
     */
    void saveValue(String key, Serializable value);

    /**
     * Saves several global values at once. String values are converted to the types of their
     * properties.
     *
     * @return true when a changed property needs a restart to take effect
     * @throws ConfigException if a key is unknown, a value invalid or a listener refuses the change
     */
    boolean saveValues(Map<String, Serializable> values);

    /**
     * Saves values of scope "group" on the given user group.
     *
     * @return true when a changed property needs a restart to take effect
     * @throws ConfigException if a key is unknown or not of scope "group", a value invalid or a listener refuses the change
     */
    boolean saveValues(Map<String, Serializable> values, IPropertyProvider propertyProvider);

    /**
     * Puts the values of all properties of scope "group" onto the user, taken from the group with
     * the best (lowest) rank that has one, else from the default.
     */
    void combineGroupConfigurations(IUser user);

    /**
     * True when one of the comma separated keys of boolean properties is not true. Null or empty
     * conditions give false.
     */
    boolean isAnyConditionDisabled(String conditions);

    /**
     * True when one of the comma separated keys of boolean properties is true. Null or empty
     * conditions give false.
     */
    boolean isAnyConditionEnabled(String conditions);

    /** The definitions of the given scope, grouped by the name of their group. */
    Map<String, List<IPropertyDefinition>> getGroupedPropertyDefinitionsByScope(String scope);

    /** The groups with at least one property the current user may change. */
    Collection<IPropertyGroupDefinition> findWritablePropertyDefinitionsForAuthorities();

    /**
     * The global values of the group that the current user may change, by key and typed as their
     * config types store them; a key with no value maps to null.
     */
    Map<String, Serializable> findGlobalValuesByGroupAndAuthoritiesAsMapWithExplicitCasts(String groupName);

    /** The values exposed to JSPs as ${config[...]}. */
    Map<String, Serializable> findAllJspRelevantValues();

    /** The values anybody may read, even without being logged in. */
    Map<String, Serializable> findAllInsensitiveValues();

    /** Rebuilds the Log4j configuration from the current logging values. */
    void reconfigureLogging();
}
