/*
 * Builds a snapshot of one user's storage: the maximum available, the space used outside
 * SecuRooms, and the space used inside SecuRooms. The limit comes from the per-user quota setting,
 * or from the global quota when the user setting parses to -1. The outside figure is whatever the
 * quota manager reports as used, minus the user's SecuRooms usage.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.util.FileUtil;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
@ToString
public class UserFileContentStorageUsageInSecuRooms implements UserFileContentStorageUsage {
	@NonNull SecutransferUserId byUser;
	@NonNull ByteSize maxAvailableStorage;
	@NonNull ByteSize storageUsedInOtherProducts;	
	@NonNull ByteSize storageUsedInSecuRooms;
	
	public static UserFileContentStorageUsageInSecuRooms from(
			final IUserRepository userRepository,
			final IQuotaManager quotaManager,
			final IConfigManager configManager,
			final IFileNodeRepository fileNodeRepository,
			final SecutransferUserId userId) {
				
		// SecuRooms usage is looked up by the user's UUID string, and the same string is used to
		// load the user whose property holder supplies the settings.
		final var spaceUsedBySpecifiedUserInSecuRooms = fileNodeRepository
				.findSpaceUsedInSecuRoomsByUserUuid(userId.getId().toString());
		
		final var forUser = userRepository.findByUuid(userId.getId().toString());
		
		final var configuredQuota = FileUtil.parseToBytes(
				(String) configManager.findValueOnPropertyHolder(
						"dravanix.storage.quota",
						forUser)
				);
		
		// Both -1 defaults are replaced in either branch below, so they never reach the result.
		var currentUserOrGlobalStorageQuota = Long.valueOf(-1);
		var maxConfiguredAvailableStorage = Long.valueOf(-1);
		
		// A configured value of -1 is taken to mean no per-user quota, so the limit falls back to
		// the global setting.
		if(configuredQuota == -1) {
			// TODO das ist eigentlich nicht korrekt, weil erstmal der gesamte verwendete speicher des ganzen systems gegebenenfalls an den
			// nutzer zurückgegebn wird unabhängig von diesem nutzer
			currentUserOrGlobalStorageQuota = quotaManager.getCurrentSpaceUsedOnSystem();	
			maxConfiguredAvailableStorage = FileUtil.parseToBytes((String) configManager.findValueOnPropertyHolder(
					"dravanix.storage.globalQuota", forUser));
		} else {
			// With a user quota, "used" is that user's own usage, and the limit is the configured
			// value.
			currentUserOrGlobalStorageQuota = quotaManager.getCurrentSpaceUsedByUser(
					forUser.getUuid());
			maxConfiguredAvailableStorage =	configuredQuota;	
		}
		

		// Example: 500 bytes used and 200 bytes in SecuRooms gives 300 bytes stored in other
		// products.
		return new UserFileContentStorageUsageInSecuRooms(userId, 
				ByteSize.from(maxConfiguredAvailableStorage), 
				ByteSize.from(currentUserOrGlobalStorageQuota - spaceUsedBySpecifiedUserInSecuRooms),
				ByteSize.from(spaceUsedBySpecifiedUserInSecuRooms));
					
	}
}
