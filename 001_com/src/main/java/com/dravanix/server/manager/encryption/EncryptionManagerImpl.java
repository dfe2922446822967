/*
 * Manages the logged-in user's encryption key state and access descriptors: changing the key pair,
 * creating releasable descriptors for encrypted messages and shared file nodes, locking and
 * resetting a pending public key, and deleting descriptors tied to an old public key hash. Most
 * operations resolve the user through the security manager and then return early, return an empty
 * or false result, or throw when nobody is logged in. Changing the key pair and locking a public
 * key are refused when the optional SecuPass service reports that the user has SecuPassV3. A key
 * change requires that exactly half of the user's descriptors carry an old public key hash.
 * removeObsoleteAccessDescriptorsForLoggedInUser later regenerates the hash and deletes every
 * descriptor whose hash differs from it.
 */
package com.dravanix.server.manager.encryption;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.dto.KeyPairDTO;
import com.dravanix.e2ee.domain.secupass.application.HasSecuPassForUserWithEmailService;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.exception.CryptoRuntimeException;
import com.dravanix.exception.SecuPassRuntimeException;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.model.AccessDescriptor;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.DialectInformationHelper;
import com.dravanix.server.persistence.delivery.IMessageRepository;
import com.dravanix.server.persistence.misc.IAccessDescriptorRepository;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.util.Assert;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * With the class-level transaction, every public method runs in a Spring transaction, so a runtime
 * exception thrown inside one rolls back its repository writes; the method-level annotations below
 * repeat the same setting.
 */
@Log4j2
@Transactional
@Component("encryptionManager")
public class EncryptionManagerImpl implements IEncryptionManager {
	/**
	 * Upper bound for the page size used when creating releasable descriptors; it must end up at
	 * least 1, since PageRequest rejects a size below one.
	 */
	@Value("${dravanix.jpa.page.limit}")
	private int pageLimit;

	private ISecurityManager securityManager;
	private IAccessDescriptorRepository accessDescriptorRepository;
	private IUserRepository userRepository;
	private IMessageRepository messageRepository;
	private IFileNodeRepository fileNodeRepository;
	/**
	 * When this holds no service, the SecuPassV3 check is skipped and key changes and locks go
	 * ahead.
	 */
	private Optional<HasSecuPassForUserWithEmailService> hasSecuPassForUserWithEmailService;

	@Transactional
	@Override
	public void changePrivateKey(final KeyPairDTO keyPairDTO) {
		// The null check comes after the cast because casting null to User succeeds; a different
		// IUser implementation would fail here with a ClassCastException.
		final User user = (User) this.securityManager.findLoggedInUser();
		Assert.notNull(user, "No mandatory logged in user found. Keypair not changed!");

		throwExceptionIfUserHasSecuPassV3(user.getEmail());

		final StopWatch watch = StopWatch.createStarted();

		final long totalAccessDescriptorsCount = countAccessDescriptorsForLoggedInUser();
		// Loads the old descriptors with offset 0 and limit -1 and uses only the size of the
		// returned list.
		final long obsoleteAccessDescriptorsCount = findOldAccessDescriptorsOfLoggedInUser(0, -1).size();

		log.info("Changing keypair for user '{}' with old public key hash '{}'. Total access descriptors #{} : obsolete access descriptors #{}",
				user.getEmail(), user.getPublicKeyHash(), totalAccessDescriptorsCount, obsoleteAccessDescriptorsCount);

		// The count of obsolete access descriptors for the user must always be half the count of the total user access descriptors
		if (obsoleteAccessDescriptorsCount * 2 != totalAccessDescriptorsCount) {
			// Example: a total of 10 with 5 obsolete passes (5 * 2 = 10), while 4 obsolete fails.
			// This is thrown before the keys are reset, so the user entity is not modified.
			throw new CryptoRuntimeException("Some access descriptors have not been actualized or have been changed externally. Please check all AccessDescriptors for user uuid [" + user.getUuid() +
					"] and public key hash '" + user.getPublicKeyHash() + "'");
		}

		// Reset before registering the new keys, otherwise registering the keys fails
		user.resetEncryptionKeys();

		// registerKeysOnUser receives the public key as PEM, the encrypted private key and the
		// SecuPass generation salt from the DTO.
		try {
			securityManager.registerKeysOnUser(user, keyPairDTO.getPublicKeyAsPEM(), keyPairDTO.getEncryptedPrivateKey(), keyPairDTO.getSecuPassGenerationSalt());

			watch.stop();

			log.info("Changed private key for user '{}' within {} ms", user.getEmail(), watch.getTime());
		} catch (CannotChangeKeyPairException e) {
			// Wrapping the checked exception in a runtime exception lets the transaction roll
			// back, which also undoes the earlier resetEncryptionKeys call.
			throw new CryptoRuntimeException("Failed to change key pair. Ensure that the keys has been reset before calling the setter.", e);
		}
	}

	@Autowired
	public void setAccessDescriptorRepository(final IAccessDescriptorRepository accessDescriptorRepository) {
		this.accessDescriptorRepository = accessDescriptorRepository;
	}

	@Autowired
	public void setFileNodeRepository(IFileNodeRepository fileNodeRepository) {
		this.fileNodeRepository = fileNodeRepository;
	}

	@Autowired(required = false)
	public void setHasSecuPassForUserWithEmailService(Optional<HasSecuPassForUserWithEmailService> hasSecuPassForUserWithEmailService) {
		this.hasSecuPassForUserWithEmailService = hasSecuPassForUserWithEmailService;
	}

	@Autowired
	public void setMessageRepository(IMessageRepository messageRepository) {
		this.messageRepository = messageRepository;
	}

	public void setPageLimit(int pageLimit) {
		this.pageLimit = pageLimit;
	}

	@Autowired
	public void setSecurityManager(@Qualifier("securityManager") final ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	@Autowired
	public void setUserRepository(final IUserRepository userRepository) {
		this.userRepository = userRepository;
	}

	/**
	 * Throws only when the service is present, the lookup succeeded and the result is TRUE; a
	 * failed lookup or FALSE lets the caller continue.
	 */
	private void throwExceptionIfUserHasSecuPassV3(String userEmail) {
		if (hasSecuPassForUserWithEmailService.isPresent()) {
			Either<?, Boolean> hasUserSecuPassResult = hasSecuPassForUserWithEmailService.get()
					.hasSecuPassForUserWithEmail(userEmail);

			if (Result.hasSucceeded(hasUserSecuPassResult) && Boolean.TRUE.equals(hasUserSecuPassResult.get())) {
				throw new CryptoRuntimeException("SecuPass can not be changed if user has SecuPassV3");
			}
		}
	}

	@Override
	public long countAccessDescriptorsForLoggedInUser() {
		// With no logged-in user this returns 0, which changePrivateKey never reaches because it
		// asserts the user first.
		final IUser loggedInUser = this.securityManager.findLoggedInUser();
		if (loggedInUser == null) {
			log.debug("Can not count access descriptors, since no user is logged in");
			return 0;
		}
		return accessDescriptorRepository.countByUserUuid(loggedInUser.getUuid());
	}

	private boolean hasUserPendingReleasableAccessDescriptors(final String userUuid) {
		// The file check runs only when no message descriptor is releasable, because ||
		// short-circuits.
		final boolean messageAccessReleasable = this.accessDescriptorRepository.isMessageAccessDescriptorReleasable(userUuid);

		return messageAccessReleasable || this.accessDescriptorRepository.isFileAccessDescriptorReleasable(userUuid);
	}

	@Override
	public boolean hasLoggedInUserPendingReleasableAccessDescriptors() {
		// Resolves the user through AuthenticationHelper rather than the security manager used by
		// the other methods.
		final IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
		boolean result = false;

		if (loggedInUser != null) {
			result = hasUserPendingReleasableAccessDescriptors(loggedInUser.getUuid());
		} else {
			log.debug("Can not determine pending releasable access descriptors for not logged in user.");
		}

		return result;
	}

	@Transactional
	@Override
	public void createReleasableAccessDescriptors(IUser user) {
		// Each created descriptor stores this hash, so a blank hash is rejected before anything is
		// written.
		String publicKeyHash = user.getPublicKeyHash();
		Assert.isFalse(StringUtils.isBlank(publicKeyHash), "Public key hash of user must not be null or empty. The value will be set at the access descriptors.");

		String userUuid = user.getUuid();
		// Runs two separate paged passes, first over encrypted messages received by the user, then
		// over encrypted file nodes of shares the user belongs to.
		createReleasableAccessDescriptors(userUuid, publicKeyHash,
				(page) -> messageRepository.findUuidsOfEncryptedMessagesForRecipient(userUuid, page));

		createReleasableAccessDescriptors(userUuid, publicKeyHash,
				(page) -> fileNodeRepository.findUuidsOfEncryptedFileNodesForShareMember(userUuid, page));
	}

	private void createReleasableAccessDescriptors(String userUuid, String publicKeyHash,
												   Function<Pageable, Collection<String>> accessibleUuidsSource) {

		// Keeps each page within the database's IN-expression limit; for example, a limit of 1000
		// with pageLimit 500 gives pages of 500.
		int pageSize = Math.min(DialectInformationHelper.getInExpressionCountLimit(), pageLimit);
		// Holds the page index; it is incremented after each query so successive calls read pages
		// 0, 1, 2 and so on.
		int pageSourceCount = 0;
		Collection<String> accessibleUuids;
		// Load page by page until a page is not full
		do {
			// Sorting by id gives a stable order so that consecutive pages neither overlap nor
			// skip rows.
			accessibleUuids = accessibleUuidsSource.apply(
					PageRequest.of(pageSourceCount++, pageSize, Sort.by(Sort.Direction.ASC, "id")));

			accessibleUuids.forEach((accessibleUuid) ->
					this.accessDescriptorRepository.save(
							AccessDescriptor.createReleasable(userUuid, publicKeyHash, accessibleUuid)));
		} while (accessibleUuids.size() == pageSize);
	}

	@Transactional
	@Override
	public void deleteAccessDescriptorByUuid(String accessDescriptorUuid) {
		// Only null is rejected; an empty uuid is passed on to the repository.
		Assert.notNull(accessDescriptorUuid, "No uuid provided for deletion of accessdescriptor");
		log.debug("Deleting AccessDescriptor [{}]", accessDescriptorUuid);
		this.accessDescriptorRepository.deleteByUuid(accessDescriptorUuid);
	}

	@Override
	public List<IAccessDescriptor> findOldAccessDescriptorsOfLoggedInUser(int offset, int limit) {
		final IUser loggedInUser = this.securityManager.findLoggedInUser();
		if (loggedInUser == null) {
			log.debug("Can not load old access descriptors for not logged in user");
			return Collections.emptyList();
		}
		// Old descriptors are looked up by comparing against the user's current public key hash,
		// with offset and limit passed through unchanged.
		return this.securityManager.findOldAccessKeysForUser(loggedInUser.getUuid(), loggedInUser.getPublicKeyHash(), offset, limit);
	}

	@Override
	public boolean isE2eAccount(String userIdentifier) {
		// Delegates unchanged to the security manager, and needs no logged-in user.
		return this.securityManager.isE2EAccount(userIdentifier);
	}

	@Transactional
	@Override
	public boolean lockPublicKeyForLoggedInUser(String newPublicKey) {
		IUser loggedInUser = this.securityManager.findLoggedInUser();
		if (loggedInUser == null) {
			log.debug("Can not load public key for not loggedin user");
			return false;
		}

		throwExceptionIfUserHasSecuPassV3(loggedInUser.getEmail());

		// A non-empty lock means a key change is already pending, so this throws rather than
		// overwriting it; an empty string counts as no lock.
		if (!StringUtils.isEmpty(loggedInUser.getPublicKeyLock())) {
			throw new SecuPassRuntimeException("The SecuPass for Logged in user is currently Locked!");
		} else {
			loggedInUser.setPublicKeyLock(newPublicKey);
			// The repository stores the User entity, hence the cast.
			userRepository.save(((User) loggedInUser));
			return true;
		}
	}

	@Transactional
	@Override
	public void removeObsoleteAccessDescriptorsForLoggedInUser() {
		final IUser loggedInUser = this.securityManager.findLoggedInUser();
		if (loggedInUser == null) {
			throw new IllegalStateException("Can not remove old access descriptors. Logged in user is not defined.");
		}
		//Setting publicKeyHash to the current key pair to remove all access descriptors based on the old public key
		loggedInUser.generatePublicKeyHash();
		// Saves the regenerated hash before deleting, so the delete query below compares
		// descriptors against the current key's hash.
		userRepository.save((User) loggedInUser);

		log.info("Removing obsolete access descriptors for user '{}'. Public key hash is: {}", loggedInUser.getEmail(), loggedInUser.getPublicKeyHash());
		// Deletes every descriptor of the user whose hash differs from the current one and returns
		// how many rows were removed.
		int deletedCount = accessDescriptorRepository.deleteByUserUuidAndPublicKeyHashNot(loggedInUser.getUuid(), loggedInUser.getPublicKeyHash());
		log.info("Deleted #{} obsolete access descriptors of user '{}'", deletedCount, loggedInUser.getEmail());
	}

	/**
	 * Stores the given access descriptors as new access descriptors of the logged in user,
	 * keeping their access key, public key hash and accessible uuid.
	 *
	 * @param accessDescriptorList
	 * 		the access descriptors to store for the logged in user
	 */
	@Transactional
	@Override
	public void saveAccessDescriptorsForLoggedInUser(List<IAccessDescriptor> accessDescriptorList) {
		// Every stored descriptor gets the logged-in user's uuid, while the access key, public key
		// hash and accessible uuid come from each input descriptor.
		String loggedInUserUuid = this.securityManager.findLoggedInUser().getUuid();
		List<AccessDescriptor> accessDescriptorToSave = accessDescriptorList.stream()
				.map(p -> new AccessDescriptor(loggedInUserUuid, p.getAccessKey(),
						p.getPublicKeyHash(), p.getAccessibleUuid())).collect(Collectors.toList());
		accessDescriptorRepository.saveAll(accessDescriptorToSave);
		log.debug("Stored #{} access descriptors", accessDescriptorList.size());
	}

	@Override
	@Transactional
	public void resetPublicKeyLockForLoggedInUser() {
		IUser loggedInUser = this.securityManager.findLoggedInUser();
		if (loggedInUser == null) {
			// Returns without error when nobody is logged in, unlike
			// removeObsoleteAccessDescriptorsForLoggedInUser, which throws.
			return;
		}

		// Clears the pending lock and then regenerates the hash from the current key, so both
		// changes are saved together.
		loggedInUser.resetPublicKeyLock();
		loggedInUser.generatePublicKeyHash();
		userRepository.save(((User) loggedInUser));
	}
}
