/*
 * Holds a folder's name and state as a data-side IFolder. Child management, cloning and old-state
 * access throw, and the messages point to the share service's insertNode, findChildren and
 * deleteNode instead.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;

import java.io.File;
import java.util.Set;

public class FolderDTO extends NodeDTO implements IFolder {

	private static final long serialVersionUID = 1449292540253555024L;

	protected String name;

	private int state;

    FolderDTO() {
	}

	public FolderDTO(String name) {
		this.name = name;
	}

	/**
	 * Takes the name from File.getName, which is only the last path element, so folders with the
	 * same name under different parents get equal names.
	 */
	public FolderDTO(File file) {
		this(file.getName(), file.getAbsolutePath());
	}

	public FolderDTO(String name, String clientPath) {
		this.name = name;
	}

	public void addChild(INode node) {
		throw new UnsupportedOperationException("Method not supported at client side! Use insertNode method of share service instead.");
	}

	@Override
	public IFolder clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not supported in dto object");
	}

	public Set<INode> getChildren() {
		throw new UnsupportedOperationException("Method not supported at client side! Use findChildren method of share service instead.");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getOldState() {
		throw new UnsupportedOperationException("Method not supported at client side!");
	}

	@Override
	public void setOldState(int oldState) {
		throw new UnsupportedOperationException("Method not supported at client side!");
	}

	@Override
	public int getState() {
		return state;
	}

	/**
	 * Unlike oldState, state can be both read and written, and it starts at 0.
	 */
	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return FolderDTO.class;
	}

	public void removeChild(INode node) {
		throw new UnsupportedOperationException("Method not supported at client side! Use deleteNode method of share service instead.");
	}

	@Override
	public String toString() {
		// Returns the bare name, which is null after the no-argument constructor.
		return getName();
	}

}
