/*
 * Audited JPA entity naming who receives a form's submissions: a user, a user group, or both. Each
 * of the two is loaded eagerly together with the recipient.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.INameAware;
import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.OneToOne;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

@Entity
@Audited
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SecuFormRecipient extends BaseEntity implements Serializable, ISecuFormRecipient, INameAware {

	public final static String SIMPLE_CLASS_NAME = "SecuFormRecipient";

	private final static long serialVersionUID = -1677506034931739851L;

	private String createdBy;
	private Long createdDate;

	@OneToOne(targetEntity = User.class, fetch = FetchType.EAGER)
	private IUser user = null;

	/**
	 * NotAudited means Envers revisions of a recipient leave out changes to its group, while
	 * changes to its user are recorded.
	 */
	@OneToOne(targetEntity = UserGroup.class, fetch = FetchType.EAGER)
	@NotAudited
	private IUserGroup group = null;

	@Override
	public Class<? extends IEntity> getType() {
		return SecuFormRecipient.class;
	}

	/**
	 * Checks the user first and uses the group's name only when no user is set. A recipient with
	 * both set is named after its user, and one with neither returns null.
	 */
	@Override
	public String getName() {
		if (user != null)
			return user.getName();
		if (group != null)
			return group.getName();
		else
			return null;
	}
}
