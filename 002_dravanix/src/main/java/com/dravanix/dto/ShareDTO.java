package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

/**
 * Client-side share. Memberships are changed through the share service, not on the DTO.
 */
@Getter
@Setter
public class ShareDTO extends FolderDTO implements IShare {

	private static final long serialVersionUID = -4126418380911834405L;

	private static final String NOT_SUPPORTED_EXCEPTION = "Method not supported at client side!";

	private Set<IShareMembership> shareMemberships = new HashSet<>();
	private IShareMembership owner;
	/**
	 * Expiration period in milliseconds, counted from the creation date.
	 */
	private long expirationPeriod;
	private int securityLevel;
	private String createdBy;
	private Long createdDate;
	private String identifier;
	private String publicKey;
	private String publicKeyHash;
	private String publicKeyLock;
	private int reviewResult;

	ShareDTO() {
	}

	public ShareDTO(String name, int securityLevel) {
		super(name);
		this.securityLevel = securityLevel;
	}

	public ShareDTO(int securityLevel) {
		this.securityLevel = securityLevel;
	}

	@Override
	public void addShareMembership(IShareMembership shareMembership) {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION + " Use the share service to add members.");
	}

	@Override
	public String getAddress() {
		return "share://" + getUuid();
	}

	/**
	 * The possible states are only known to the server.
	 */
	@Override
	public List<Integer> getAllStates() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	/**
	 * Creation date plus expiration period; the creation date must be set.
	 */
	@Override
	public long getExpirationDate() {
		return createdDate + expirationPeriod;
	}

	@Override
	public void generatePublicKeyHash() {
		Assert.notNullOrEmpty(publicKey, "A public key must be associated with this object in order to create its hash.");
		publicKeyHash = HashUtil.createSHA512(publicKey);
	}

	@Override
	public String getPublicKeyHash() {
		// Computes the hash lazily on first read once a key exists.
		if (StringUtils.isEmpty(publicKeyHash) && StringUtils.isNotEmpty(publicKey)) {
			generatePublicKeyHash();
		}
		return publicKeyHash;
	}

	@Override
	public boolean isEncrypted() {
		return securityLevel >= 20;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return ShareDTO.class;
	}
}
