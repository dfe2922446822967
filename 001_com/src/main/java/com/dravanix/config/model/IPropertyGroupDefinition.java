package com.dravanix.config.model;

import java.util.List;
import java.util.Map;

/**
 * A group of config properties. A group name such as "config.group.datarooms" is also the name of
 * the licence module it belongs to, and "&lt;group name&gt;.enabled" is the module switch.
 */
public interface IPropertyGroupDefinition {

    String getName();

    /** Comma separated names of the groups (modules) this group depends on; never null. */
    String getDependencies();

    boolean isRequiresLicense();

    boolean isHidden();

    /** The properties in definition order. */
    List<IPropertyDefinition> getPropertyDefinitions();

    /** The properties by key, in definition order. */
    Map<String, IPropertyDefinition> getPropertyDefinitionsAsMap();

    /** Authority (role name) allowed to change every property of the group, or null. */
    String getWritable();

    /** Comma separated keys of boolean properties that must all be true for this group to apply. */
    String getConditionalOn();

    /** Comma separated keys of boolean properties that must all be false for this group to apply. */
    String getConditionalOnNot();
}
