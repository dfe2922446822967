/*
 * Envers revision entity mapped to table REVINFO, one row per audited change set. Envers fills the
 * identity-generated revision number in REV and the revision time in REVTSTMP.
 * CustomRevisionEntityListener, named in @RevisionEntity, fills address as each revision is
 * created.
 */
package com.dravanix.server.dao.hibernate.envers;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.envers.RevisionEntity;
import org.hibernate.envers.RevisionNumber;
import org.hibernate.envers.RevisionTimestamp;

@Entity
@RevisionEntity(CustomRevisionEntityListener.class)
@Table(name = "REVINFO")
@AttributeOverrides({
    @AttributeOverride(name = "timestamp", column = @Column(name = "REVTSTMP")),
    @AttributeOverride(name = "id", column = @Column(name = "REV"))
})
public class CustomRevisionEntity implements Serializable {
	private static final long serialVersionUID = -6155439482994162006L;

	@Setter
	@Getter
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@RevisionNumber
	@Column(name = "REV")
	private Long id;

	@Getter
	@Setter
	@RevisionTimestamp
	@Column(name = "REVTSTMP")
	private long timestamp;

	// Has no @Column, so it maps to the JPA default column name for the field.
	@Setter
	@Getter
	private String address;
}
