/*
 * Describes a file by name, size and modification time, built from a java.io.File or from explicit
 * values. Equality and hashing rest on those three plus blocksPerSegment, and the uuid acts as an
 * extra veto only when both sides carry one. Segment operations, cloning and most setters throw,
 * and JsonIgnore keeps Jackson from treating those members as properties.
 */
package com.dravanix.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dravanix.model.IEntity;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;

import java.io.File;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

public class FileNodeDTO extends NodeDTO implements IFileNode {

	private static final long serialVersionUID = 6035679334569073707L;
	private static final String NOT_SUPPORTED_EXCEPTION = "Operation not supported on DTO!";

	private String name;
	private long contentLength;
	private long lastModified;
	@Getter
	@Setter
	private int state = 0;
	/**
	 * Defaults differ: oldState starts at -1 and state at 0, and both can be set freely, unlike
	 * most fields here.
	 */
	@Getter
	@Setter
	private int oldState = -1;
	private int blocksPerSegment;
	private String createdBy;
	private Long createdDate;
	private long lastUsage;
	private int totalSegments;
	private long bytesCommitted;

	/**
	 * Leaves every field at its default, so name is null and the sizes are 0.
	 */
	FileNodeDTO() {
		//NOOP
	}

	public FileNodeDTO(File file) {
		this(file, file.getName());
	}

	/**
	 * sharePath replaces the file's own name, and size and timestamp are read once at
	 * construction; for a missing file, File.length and lastModified both give 0.
	 */
	public FileNodeDTO(File file, String sharePath) {
		name = sharePath;
		contentLength = file.length();
		lastModified = file.lastModified();
	}

	public FileNodeDTO(String path, long contentLength, long lastModified) {
		name = path;
		this.contentLength = contentLength;
		this.lastModified = lastModified;
	}

	@Override
	public IFileNode clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("Clone is not supported in dto object");
	}

	@Override
	@JsonIgnore
	public void commitSegment(ISegment segment) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Example: two nodes with the same name, size, time and blocksPerSegment are equal if
		// either uuid is empty, but unequal with uuids u1 and u2; hashCode ignores the uuid, so
		// equal nodes still share a hash.
		FileNodeDTO other = (FileNodeDTO) obj;

		// wenn beide eine uuid haben, muss diese zusätzlich übereinstimmen
		if (StringUtils.isNotEmpty(other.getUuid()) && StringUtils.isNotEmpty(this.getUuid())
				&& !other.getUuid().equals(this.getUuid()))
			return false;

		// It compares the same four fields that hashCode combines.
		if (blocksPerSegment != other.blocksPerSegment)
			return false;
		if (lastModified != other.lastModified)
			return false;
		if (contentLength != other.contentLength)
			return false;
		// A null name matches only another null name, which mirrors the 0 that hashCode uses for
		// it.
		if (name == null) {
			return other.name == null;
		}
		return name.equals(other.name);
	}

	@Override
	public int getBlocksPerSegment() {
		return blocksPerSegment;
	}

	@Override
	@JsonIgnore
	public void setBlocksPerSegment(int encryptionBlocksPerSegment) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public long getBytesCommitted() {
		return bytesCommitted;
	}

	@Override
	public long getContentLength() {
		return contentLength;
	}

	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	@Override
	public Long getCreatedDate() {
		return createdDate;
	}

	@Override
	public long getLastModified() {
		return lastModified;
	}

	@Override
	public long getLastUsage() {
		return lastUsage;
	}

	@Override
	@JsonIgnore
	public void setLastUsage(long agingStartTimestamp) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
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
	@JsonIgnore
	public Set<ISegment> getSegments() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public int getTotalSegments() {
		return totalSegments;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return FileNodeDTO.class;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + blocksPerSegment;
		// Folds the 64-bit value into 32 bits by XOR-ing its upper and lower halves, the same
		// folding that Long.hashCode uses.
		result = prime * result + (int) (lastModified ^ (lastModified >>> 32));
		result = prime * result + (int) (contentLength ^ (contentLength >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return getName();
	}

}
