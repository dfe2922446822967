package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXFolder;
import com.dravanix.model.rest.DRAVANIXUser;

public class FolderREST extends NodeREST implements DRAVANIXFolder {

	private static final long serialVersionUID = 888667207188728133L;

	private boolean encrypted;
	private int securityLevel;
    private Long createdDate;
    private boolean published;
    private DRAVANIXUser owner;
    
    
    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public DRAVANIXUser getOwner() {
        return owner;
    }

    public void setOwner(UserREST owner) {
        this.owner = owner;
    }
    
    public int getSecurityLevel() {
        return securityLevel;
    }

    public void setSecurityLevel(int securityLevel) {
        this.securityLevel = securityLevel;
    }

    
    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }


    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

	@lombok.Generated
	@Override
	public boolean equals(final Object o) {
	if (o == this)
	return true;
	if (!(o instanceof FolderREST))
	return false;
	final FolderREST other = (FolderREST) o;
	if (!other.canEqual(this))
	return false;
	if (!super.equals(o))
	return false;
	if (this.isEncrypted() != other.isEncrypted())
	return false;
	if (this.getSecurityLevel() != other.getSecurityLevel())
	return false;
	if (this.isPublished() != other.isPublished())
	return false;
	final Object this$createdDate = this.getCreatedDate();
	final Object other$createdDate = other.getCreatedDate();
	if (this$createdDate == null ? other$createdDate != null : !this$createdDate.equals(other$createdDate))
	return false;
	final Object this$owner = this.getOwner();
	final Object other$owner = other.getOwner();
	if (this$owner == null ? other$owner != null : !this$owner.equals(other$owner))
	return false;
	return true;
	}

	@lombok.Generated
	protected boolean canEqual(final Object other) {
	return other instanceof FolderREST;
	}

	@lombok.Generated
	@Override
	public int hashCode() {
	final int PRIME = 59;
	int result = super.hashCode();
	result = result * PRIME + (this.isEncrypted() ? 79 : 97);
	result = result * PRIME + this.getSecurityLevel();
	result = result * PRIME + (this.isPublished() ? 79 : 97);
	final Object $createdDate = this.getCreatedDate();
	result = result * PRIME + ($createdDate == null ? 43 : $createdDate.hashCode());
	final Object $owner = this.getOwner();
	result = result * PRIME + ($owner == null ? 43 : $owner.hashCode());
	return result;
	}

}
