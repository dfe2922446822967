/*
 * Shared entity base for choice fields such as the radio and recipients types, holding a set of
 * selectable values next to the inherited text default.
 */
package com.dravanix.server.model.customfield;

import com.dravanix.model.ISecuFormSelectValue;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.OneToMany;

import java.util.HashSet;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;

/**
 * The select values are loaded eagerly with the field and cascade every operation. A value removed
 * from the set is deleted as an orphan. The set is excluded from equals and hashCode, so two
 * fields with different options can still compare equal.
 */
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@ToString
@Audited

/**
 * Abstract base class for custom fields that provide a list of selectable values.
 *
 */
public abstract class CustomFieldSelection extends CustomFieldDefaultValueText {

	// Additional Attributes

	@OneToMany(targetEntity = SecuFormSelectValue.class, fetch = FetchType.EAGER, orphanRemoval = true)
	@org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.ALL)
	@EqualsAndHashCode.Exclude
	private Set<ISecuFormSelectValue> selectValues = new HashSet<ISecuFormSelectValue>();


}
