package com.dravanix.server.manager.encryption;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IUser;
import com.dravanix.service.IEncryptionService;

import java.util.List;

public interface IEncryptionManager extends IEncryptionService {
	/**
	 * Creates releasable {@link com.dravanix.server.model.AccessDescriptor} entries for the given user
	 * for all encrypted messages of which the user is a recipient and all encrypted file nodes
	 * of shares of which the user is a member.
	 *
	 * @param user
	 * 		the user for whom the access descriptors are created
	 */
	void createReleasableAccessDescriptors(IUser user);

	void changePrivateKey(final KeyPairDTO keyPairDTO);

	long countAccessDescriptorsForLoggedInUser();

	boolean hasLoggedInUserPendingReleasableAccessDescriptors();

	void deleteAccessDescriptorByUuid(String uuid);

	/**
	 * Returns the requested slice of old access descriptors of the logged in user.
	 *
	 * <p>Old means that the {@code publicKeyHash} of the access descriptor does not match with
	 * the {@code publicKeyHash} of the logged in user.</p>
	 *
	 * @param limit the max amount of descriptors loaded.
	 */
	List<IAccessDescriptor> findOldAccessDescriptorsOfLoggedInUser(int offset, int limit);

	boolean lockPublicKeyForLoggedInUser(String newPublicKey);

	void removeObsoleteAccessDescriptorsForLoggedInUser();

	void saveAccessDescriptorsForLoggedInUser(List<IAccessDescriptor> accessDescriptorList);

	void resetPublicKeyLockForLoggedInUser();
}
