/*
 * Supplies the parent link shared by file and folder DTOs, and rejects share-id access with
 * UnsupportedOperationException.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.INode;

import java.nio.file.Path;

public abstract class NodeDTO extends BaseEntityDTO implements INode {

	private static final long serialVersionUID = 8471477271181366104L;

	private String parentUuid;
	/**
	 * Declared transient, so Java serialization drops this Path and a deserialized node has it
	 * null.
	 */
	private transient Path clientFile;

	@Override
	public String getParentUuid() {
		return parentUuid;
	}

	@Override
	public void setParentUuid(String parentUuid) {
		this.parentUuid = parentUuid;
	}

	@Override
	public Long getShareId() {
		throw new UnsupportedOperationException("shareid not supported at client side!");
	}

	@Override
	public void setShareId(Long shareId) {
		throw new UnsupportedOperationException("shareid not supported at client side!");
	}

	@Override
	public Class<? extends IEntity> getType() {
		return NodeDTO.class;
	}

}
