package com.dravanix.config.model;

import com.dravanix.config.type.IConfigType;
import com.dravanix.config.type.PasswordConfigType;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A property read from a config-definition.xml. Instances are built by the definition resource and
 * not changed once the definition is complete.
 */
@Getter
@Setter
@ToString(exclude = "group")
public class PropertyDefinition implements IPropertyDefinition, Serializable {

    private static final long serialVersionUID = 6113052471352908410L;

    /** Shown in logs and events in place of a password value. */
    public static final String ESCAPED_VALUE_DISPLAY = "********";

    private String name;

    private IPropertyGroupDefinition group;

    private IConfigType configType;

    private String scope = SCOPE_GLOBAL;

    private boolean hidden;

    private boolean readOnly;

    private String writable;

    private String uiGroup = "default";

    private String defaultValue;

    private String deprecatedHint;

    private String deprecatedLink;

    private String conditionalOn = "";

    private boolean restartRequired;

    /**
     * True when the property holds a password. A null definition is none.
     */
    public static boolean isPasswordType(final IPropertyDefinition propertyDefinition) {
        return propertyDefinition != null && propertyDefinition.getConfigType() instanceof PasswordConfigType;
    }
}
