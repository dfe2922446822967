/*
 * Represents a recipient by address, name and public-key data, and computes the key's SHA-512 hash
 * on demand.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IRecipient;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

public class RecipientDTO extends BaseEntityDTO implements IRecipient {

	private static final long serialVersionUID = -1049782819752194955L;

	private String address;
	private String name;
	private String publicKey;
	private String publicKeyHash;
	private String publicKeyLock;
	private String userUuid;
	@Setter
	@Getter
	private boolean enabled;

	@Override
	public void generatePublicKeyHash() {
		Assert.notNullOrEmpty(publicKey, "A public key must be set in order to generate its hash.");
		// The assertion runs first, so a missing key stops here before HashUtil is reached.
		publicKeyHash = HashUtil.createSHA512(getPublicKey());
	}

	@Override
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		Assert.notNullOrEmpty(address, "Address may not be null or empty!");
		this.address = address;
	}

	public String getDisplayLabel() {
		return name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPublicKey() {
		return publicKey;
	}

	@Override
	public String getPublicKeyHash() {
		// Computes the hash lazily, only on a read that finds no hash but a key. Without a key,
		// the stored value is returned as is, possibly null, and a hash that is already set is
		// never recomputed.
		if (StringUtils.isEmpty(publicKeyHash) && StringUtils.isNotEmpty(publicKey)) {
			generatePublicKeyHash();
		}
		return publicKeyHash;
	}

	@Override
	public String getPublicKeyLock() {
		return publicKeyLock;
	}

	@Override
	public Class<? extends IEntity> getType() {
		return RecipientDTO.class;
	}

	public String getUserUuid() {
		return userUuid;
	}

	@Override
	public String toString() {
		// Returns the address, whereas getDisplayLabel returns the name.
		return address;
	}
}
