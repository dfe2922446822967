/*
 * Persisted, audited signature field. Unlike the text-based fields, it extends SecuFormCustomField
 * directly and does not implement the default-value interface.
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
public class CustomFieldSignature extends SecuFormCustomField {

    public static final String TYPE_SIGNATURE = "SIGNATURE";

	private static final long serialVersionUID = 7760827064462756719L;
}
