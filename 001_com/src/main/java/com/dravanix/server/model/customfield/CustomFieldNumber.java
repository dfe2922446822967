/*
 * Persisted, audited custom field that stores an optional integer default and a regex string, and
 * exposes the default through the string-based ICustomFieldDefaultValue methods.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;

@Entity
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@ToString
@Getter
@Setter
@Audited
public class CustomFieldNumber extends SecuFormCustomField implements ICustomFieldDefaultValue {

    public static final String TYPE_NUMBER = "NUMBER";

	private static final long serialVersionUID = 7573255131900516244L;

	// Additional Attributes

	private String regex;
	private Integer defaultValueNumber;

    @Override
    public String getDefaultValue() {
        // A null default reads back as an empty string, not as "null".
        return defaultValueNumber == null ? "" : String.valueOf(defaultValueNumber);
    }

    @Override
    public void setDefaultValue(String value) {

        try {
            // Any input that does not parse clears the default to null instead of throwing. This
            // covers null, "", "12.5" and values beyond int range such as "3000000000".
            defaultValueNumber = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            defaultValueNumber = null;
        }
    }

}
