/*
 * Persistent name/value config property whose Serializable value is stored through
 * SerializeBase64Converter in a VARCHAR column of up to 5000 characters. Instances are
 * second-level cached with read-write concurrency. Identity for equals and hashCode rests on the
 * name alone, passed through the BaseEntity helpers, so two rows with the same name and different
 * values compare equal.
 */
package com.dravanix.config.model;

import com.dravanix.model.IEntity;
import com.dravanix.model.IProperty;
import com.dravanix.server.dao.hibernate.SerializeBase64Converter;
import com.dravanix.server.model.BaseEntity;

import jakarta.persistence.Basic;
import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Convert;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Database representation of a FastTrax Server application configuration property. A config property has a name and a value.
 *
 */
@Entity
@Table (name = "CONFIGPROPERTY")
@Convert (converter = SerializeBase64Converter.class, attributeName = "value")
@Cache  (usage = CacheConcurrencyStrategy.READ_WRITE)
@Cacheable
@Setter
@AllArgsConstructor (access = AccessLevel.PUBLIC)
@NoArgsConstructor  (access = AccessLevel.PROTECTED)
public class ConfigProperty extends BaseEntity implements IProperty, Serializable {

	private static final long serialVersionUID = -181313253243446458L;

	/** This property's config name */
	private String name;

	/** The config value */
	@Column (name = "VALUE", columnDefinition = "VARCHAR", length = 5000)
	@Basic
	private Serializable value;


	@Override
	public boolean equals (Object obj) {
		// The tester compares only the names; the value is ignored.
		return super.doEquals (this, obj, (BaseEntity.EqualTester<ConfigProperty>) (original, toCompare) -> {
			return Objects.equals (original.name, toCompare.name);
		});
	}

	@Override
	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	@Override
	public Class<? extends IEntity> getType () {
		// Returns ConfigProperty.class even when called on a subclass instance.
		return ConfigProperty.class;
	}

	@Override
	public Serializable getValue () {
		return value;
	}

	@Override
	public void setValue (Serializable value) {
		this.value = value;
	}

	@Override
	public int hashCode () {
		// Hashes the name only, matching equals, so changing the name of an instance held in a
		// hash set or map loses it there.
		return super.doHashCode (this.name);
	}

}
