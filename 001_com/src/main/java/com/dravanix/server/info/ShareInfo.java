/*
 * Snapshot of a share for listings: size, file count, owner details, name, members text and last
 * usage. Owner uuid, name and address default to "N/A" and are replaced from the share's owner
 * membership when one exists. The name is copied from the share and can be changed later without
 * touching the share. Lombok generates getters for fields that have no hand-written one.
 */
package com.dravanix.server.info;

import com.dravanix.info.IShareInfo;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMember;
import com.dravanix.model.IShareMembership;

import java.math.BigInteger;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class ShareInfo implements IShareInfo {
	private final IShare share;
	private final long totalSize;
	private final long fileCount;
	private final String createdDateStringRepresentation;
	/**
	 * Set only by the first constructor; the second leaves it null.
	 */
	private List<INode> children;

	private long lastUsage;
	
	public ShareInfo(IShare share, String createdDateStringRepresentation, long totalSize, long fileCount, List<INode> children) {
		this.share = share;
		this.totalSize = totalSize;
		this.fileCount=fileCount;
		this.createdDateStringRepresentation = createdDateStringRepresentation;
		this.children = children;

		// Field initializers run before the constructor body, so this block overwrites the "N/A"
		// defaults; without an owner they stay.
		if(share.getOwner() != null){
			IShareMembership owner = share.getOwner();
			IShareMember shareMember = owner.getShareMember();
			this.ownerUuid = owner.getUuid();
			this.ownerName = shareMember.getName();
			this.ownerAddress = shareMember.getAddress();
		}
		this.shareName = share.getName();
	}

	public ShareInfo(IShare share, long totalSize, BigInteger fileCount, String membersOfDataroom, long lastUsage) {
		this.share = share;
		this.totalSize = totalSize;
		// longValue keeps only the low 64 bits of the count, and a null count throws
		// NullPointerException.
		this.fileCount=fileCount.longValue();

		if(share.getOwner() != null){
			IShareMembership owner = share.getOwner();
			IShareMember shareMember = owner.getShareMember();
			this.ownerUuid = owner.getUuid();
			this.ownerName = shareMember.getName();
			this.ownerAddress = shareMember.getAddress();
		}

		this.shareName = share.getName();
		this.members = membersOfDataroom;
		// This constructor stores an empty date text. It is the only one that sets lastUsage; the
		// other leaves it 0.
		this.createdDateStringRepresentation="";
		this.lastUsage=lastUsage;
	}

	@Getter
	private String members;

	private String ownerUuid = "N/A";

	private String ownerName = "N/A";
	public String getOwnerAddress() {
		return ownerAddress;
	}

	private String ownerAddress = "N/A";

	/**
	 * The generated getter is suppressed so the name is reached through getName and setName.
	 */
	@Getter(AccessLevel.NONE)
	private String shareName;

	public String getName(){
		return this.shareName;
	}

	public void setName(String name) {
		this.shareName = name;
	}

	public String getOwnerUuid() {
		return ownerUuid;
	}

	public void setOwnerUuid(String ownerUuid) {
		this.ownerUuid = ownerUuid;
	}

	public String getOwnerName(){
		return this.ownerName;
	}

	public String getUuid(){
		return this.share.getUuid();
	}

	public long getLastUsage() {
		return lastUsage;
	}
}
