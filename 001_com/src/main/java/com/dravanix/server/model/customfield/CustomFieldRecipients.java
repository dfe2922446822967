/*
 * Persisted, audited selection field of recipients type. It adds only its type constant to the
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
public class CustomFieldRecipients extends CustomFieldSelection {

	public static final String TYPE_RECIPIENTS = "RECIPIENTS";
	
	private static final long serialVersionUID = 5845764901850302898L;

}
