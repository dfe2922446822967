/*
 * Abstract, audited entity base for free-text input fields. It adds a regex string to the
 * inherited text default and is extended by CustomFieldTextfield.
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
public abstract class CustomFieldTextInput extends CustomFieldDefaultValueText implements ICustomFieldDefaultValue {

	private String regex;
}
