package com.dravanix.dto;

import com.dravanix.model.IEntity;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of the DTOs of entities: carries the id and the uuid of the entity.
 */
@Getter
@Setter
public abstract class BaseEntityDTO extends BaseDTO implements IEntity {

	private static final long serialVersionUID = 4867420131316522905L;

	private Long id;

	private String uuid;

	/**
	 * A DTO holds no links to other entities, so there is nothing to release.
	 */
	@Override
	public void release() {
		// Nothing to be released here...
	}
}
