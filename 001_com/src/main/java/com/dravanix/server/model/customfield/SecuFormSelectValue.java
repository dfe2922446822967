/*
 * Provides a persisted selectable option made of a display value, a stored value and a sort index,
 * along with a set of recipients that it owns.
 */
package com.dravanix.server.model.customfield;

import com.dravanix.model.IEntity;
import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.model.ISecuFormSelectValue;
import com.dravanix.server.model.BaseEntity;
import com.dravanix.server.model.SecuFormRecipient;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinTable;
import jakarta.persistence.OneToMany;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.envers.Audited;

@Entity
@Audited
@Getter
@Setter
@ToString(callSuper = false)
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
@Log4j2
public class SecuFormSelectValue extends BaseEntity implements ISecuFormSelectValue {

	private String defaultDisplayValue;
	private int sortIndex;
	private String value;

	/**
	 * The recipients are loaded eagerly with the option, linked through a join table, and all
	 * entity operations cascade to them. With orphanRemoval, taking a recipient out of this set
	 * deletes that recipient row.
	 */
	@OneToMany(targetEntity = SecuFormRecipient.class, fetch = FetchType.EAGER, orphanRemoval = true)
	@Cascade(CascadeType.ALL)
	@JoinTable
	private Set<ISecuFormRecipient> secuFormRecipients = new HashSet<>();

	/**
	 * Returns the runtime class, so a subclass reports itself and not SecuFormSelectValue.
	 */
	@Override
	public Class<? extends IEntity> getType() {
		return this.getClass();
	}

}
