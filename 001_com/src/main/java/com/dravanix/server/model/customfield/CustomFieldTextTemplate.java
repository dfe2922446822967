/*
 * Persisted, audited text-template field. It adds only its type constant to the inherited text
 * default and the default-value methods, so it needs no accessors of its own.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.envers.Audited;

@Entity
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@ToString
@Audited
public class CustomFieldTextTemplate extends CustomFieldDefaultValueText implements ICustomFieldDefaultValue  {

	public static final String TYPE_TEXT_TEMPLATE = "TEXT_TEMPLATE";
	private static final long serialVersionUID = 4080759029710024209L;
}
