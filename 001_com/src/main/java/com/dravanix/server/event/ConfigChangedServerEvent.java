/*
 * Builds a configuration-change server event whose description lists each property whose old and
 * new value differ, masking the values of password-type properties. The static helper produces the
 * description once, before the parent constructor stores it, so the text reflects the collection
 * as it was at construction. The collection itself is kept by reference for the getter.
 */
package com.dravanix.server.event;

import com.dravanix.config.model.IPropertyChange;
import com.dravanix.config.model.PropertyDefinition;
import com.dravanix.model.Event;
import com.dravanix.model.IEventBaseData;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import lombok.Getter;

@Getter
public final class ConfigChangedServerEvent extends DefaultServerEvent {

    private final Collection<IPropertyChange> propertyChanges;

    public ConfigChangedServerEvent(IEventBaseData eventBaseData, Collection<IPropertyChange> propertyChanges) {
        super(buildDescription(propertyChanges), Event.CONFIGCHANGED, eventBaseData);
        this.propertyChanges = propertyChanges;
    }

    private static String buildDescription(Collection<IPropertyChange> propertyChanges) {
        StringBuilder builder = new StringBuilder("Config changed: ");
        // An empty collection, or one where every change has equal values, leaves just "Config
        // changed: ". Arrays are compared by reference here, so two distinct String[] values with
        // equal contents still count as a change.
        propertyChanges.forEach(c -> {
            // Changes whose old and new value are equal are not logged.
            if (!Objects.equals(c.getOldValue(), c.getNewValue())) {
                String propertyName = c.getPropertyDefinition().getName();
                String oldValue;
                String newValue;
                if (PropertyDefinition.isPasswordType(c.getPropertyDefinition())) {
                    oldValue = PropertyDefinition.ESCAPED_VALUE_DISPLAY;
                    newValue = PropertyDefinition.ESCAPED_VALUE_DISPLAY;
                    builder.append("[")
                            .append(propertyName).append(": ")
                            .append(oldValue)
                            .append(" -> ")
                            .append(newValue).append("], ");
                } else {
                    if (c.getOldValue() instanceof String[]) {
                        oldValue = Arrays.deepToString((String[]) c.getOldValue());
                        newValue = Arrays.deepToString((String[]) c.getNewValue());
                    } else {
                        // Objects.toString renders null as "null"; for example, a change of
                        // "timeout" from 30 to 60 appends "[timeout: 30 -> 60], ".
                        oldValue = Objects.toString(c.getOldValue());
                        newValue = Objects.toString(c.getNewValue());
                    }
                    builder.append("[")
                            .append(propertyName).append(": ")
                            .append(oldValue)
                            .append(" -> ")
                            .append(newValue).append("], ");
                }
            }
        });
        return builder.toString();
    }
}
