/*
 * A configuration entry made of a name and a Serializable value. It is built either empty, for the
 * mapping, or with both at once, and getType reports this DTO's own class.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IProperty;

import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A named configuration value.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigPropertyDTO extends BaseEntityDTO implements IProperty {

	private static final long serialVersionUID = -1957203476004419806L;

	private String name;

	/**
	 * Typed Serializable so the whole DTO stays serializable.
	 */
	private Serializable value;

	public ConfigPropertyDTO(String name, Serializable value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return ConfigPropertyDTO.class;
	}
}
