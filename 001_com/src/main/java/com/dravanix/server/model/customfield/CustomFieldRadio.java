/*
 * Persisted, audited selection field of radio-button type. It adds only its type constant to the
 * inherited select values and text default.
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
public class CustomFieldRadio extends CustomFieldSelection {

	public static final String TYPE_RADIO = "RADIOBUTTON";
	
	private static final long serialVersionUID = 7401025806423881304L;

}
