package com.dravanix.config.model;

import com.dravanix.config.type.IConfigType;

/**
 * Definition of one config property, as read from a config-definition.xml.
 */
public interface IPropertyDefinition {

    /** Scope of a property with one value for the whole server. */
    String SCOPE_GLOBAL = "global";

    /** Scope of a property with one value per user group. */
    String SCOPE_GROUP = "group";

    /** The property key, e.g. "dravanix.base.url". */
    String getName();

    IPropertyGroupDefinition getGroup();

    IConfigType getConfigType();

    /** {@link #SCOPE_GLOBAL} or {@link #SCOPE_GROUP}. */
    String getScope();

    boolean isHidden();

    boolean isReadOnly();

    /** Authority (role name) allowed to change the property, or null. */
    String getWritable();

    /** Name of the section the admin form shows the property in; "default" if none is given. */
    String getUiGroup();

    /** The default value in its string form, or null. */
    String getDefaultValue();

    String getDeprecatedHint();

    String getDeprecatedLink();

    /** Comma separated keys of boolean properties that must all be true for this property to apply. */
    String getConditionalOn();

    /** True when a changed value takes effect only after a restart. */
    boolean isRestartRequired();
}
