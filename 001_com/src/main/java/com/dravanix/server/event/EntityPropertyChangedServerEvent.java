/*
 * Server event recording a change to one entity property, with a description that masks sensitive
 * properties and shortens long values. Both values pass through the same helper, while the fields
 * keep the values exactly as passed.
 */
package com.dravanix.server.event;

import com.dravanix.config.model.PropertyDefinition;
import com.dravanix.model.Event;
import com.dravanix.model.IEntity;
import com.dravanix.model.IEventBaseData;

import java.io.Serializable;
import java.util.Set;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
public final class EntityPropertyChangedServerEvent extends DefaultServerEvent {
    private static final String ESCAPED_VALUE_DISPLAY;
    /**
     * The names are in lower case, but matching is case-insensitive, so "PrivateKey" is masked
     * too.
     */
    private static final Set<String> PROPERTY_NAMES_TO_ESCAPE;

    static {
        ESCAPED_VALUE_DISPLAY = PropertyDefinition.ESCAPED_VALUE_DISPLAY;
        PROPERTY_NAMES_TO_ESCAPE = Set.of(
                "passwordhash"
                , "privatekey"
                , "publickey"
                , "secupassgenerationsalt"
        );
    }

    private final String entityUuid;
    private final Class<? extends IEntity> entityType;
    private final String propertyName;
    private final Serializable oldPropertyValue;
    private final Serializable newPropertyValue;

    public EntityPropertyChangedServerEvent(IEventBaseData eventBaseData,
                                            String entityUuid,
                                            Class<? extends IEntity> entityType,
                                            String propertyName, Serializable oldPropertyValue,
                                            Serializable newPropertyValue) {
        // String.valueOf turns a null value into "null" before masking or shortening.
        super("User '"
                + eventBaseData.getUserAddress()
                + "' has changed property '"
                + propertyName
                + "' of '"
                + entityType.getSimpleName()
                + "' ["
                + entityUuid
                + "] from '"
                + getPropertyForLog(propertyName, String.valueOf(oldPropertyValue))
                + "' to '"
                + getPropertyForLog(propertyName, String.valueOf(newPropertyValue))
                + "'"
                , Event.ENTITYPROPERTYCHANGED
                , eventBaseData);
        this.entityUuid = entityUuid;
        this.entityType = entityType;
        this.propertyName = propertyName;
        this.oldPropertyValue = oldPropertyValue;
        this.newPropertyValue = newPropertyValue;
    }

    /**
     * Returns the shared mask text for a listed property name and otherwise the value cut to at
     * most 255 characters. StringUtils.abbreviate keeps the first 252 characters and appends "..."
     * when the value is longer, and leaves values of 255 or fewer characters unchanged.
     */
    private static String getPropertyForLog(String propertyName, String propertyValue) {
        // A null propertyName fails with a NullPointerException when the method reference is
        // bound.
        if (PROPERTY_NAMES_TO_ESCAPE.stream().anyMatch(propertyName::equalsIgnoreCase)) {
            return ESCAPED_VALUE_DISPLAY;
        }
        // Reduce log size
        return StringUtils.abbreviate(propertyValue, 255);
    }
}
