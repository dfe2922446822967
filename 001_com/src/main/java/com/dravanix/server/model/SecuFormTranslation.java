/*
 * Audited JPA entity holding a form's messages in one language. Lombok's Data annotation adds
 * accessors and toString.
 */
package com.dravanix.server.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.ISecuFormTranslation;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Nationalized;
import org.hibernate.envers.Audited;

@Entity
@Audited
@EqualsAndHashCode(callSuper = false)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SecuFormTranslation extends BaseEntity implements Serializable, ISecuFormTranslation {

	public final static String SIMPLE_CLASS_NAME = "SecuFormTranslation";

	private final static long serialVersionUID = 8455758200842796937L;

	private String createdBy;
	private Long   createdDate;
	private String language;

	/**
	 * Nationalized maps the text to a national character column type. The stated length lets the
	 * full message text fit in one column.
	 */
	@Nationalized
	@Column(length=16777215)
	private String messages;

	@Override
	public Class<? extends IEntity> getType() {
		return SecuFormTranslation.class;
	}
}
