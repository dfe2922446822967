/*
 * Persisted, audited text field that extends the regex-capable text input with a size and an
 * option to take its default from a named user attribute.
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
public class CustomFieldTextfield extends CustomFieldTextInput {

	public static final String TYPE_TEXTFIELD = "TEXT";
	private static final long serialVersionUID = 4341411165022043719L;

	/**
	 * New instances start with a size of 1. As a primitive int, the size is never null.
	 */
	private int textAreaSize = 1;
	private boolean useUserAttributeAsDefaultValue = false;
	private String userAttributeForDefaultValue;
}
