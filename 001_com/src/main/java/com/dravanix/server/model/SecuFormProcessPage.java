/*
 * JPA entity, audited by Hibernate Envers, for one page of a form process, holding a title, an
 * icon and a page number. Lombok generates its accessors and both of its constructors.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.INameAware;
import com.dravanix.model.ISecuFormProcessPage;

import jakarta.persistence.Entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.envers.Audited;

@Entity
@Audited
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SecuFormProcessPage extends BaseEntity implements Serializable, ISecuFormProcessPage, INameAware {

	public final static String SIMPLE_CLASS_NAME = "SecuFormProcessPage";

	private final static long serialVersionUID = -6593316241343056370L;

	private String createdBy;
	private Long   createdDate;
	private String title;
	private String icon;
	/**
	 * The page number is a primitive, so a page whose number was never set reads as 0, not null.
	 */
	private int    processPageNumeration;

	@Override
	public Class<? extends IEntity> getType() {
		return SecuFormProcessPage.class;
	}

	/**
	 * Returns the title as the INameAware name, so a page without a title has a null name.
	 */
	@Override
	public String getName() {
		return title;
	}
}
