/*
 * Utility with a private Lombok constructor that turns one row map, keyed by column alias, into a
 * UserReportDataItem.
 */
package com.dravanix.server.persistence.user;

import com.dravanix.server.manager.report.users.UserReportDataItem;

import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Mapper utility class to map loaded data into instances of {@link UserReportDataItem}.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class UserReportDataItemMapper {

	/**
	 * Maps a database row into an instance of {@link UserReportDataItem}; missing numeric values become 0.
	 */
	static UserReportDataItem mapToUserReportDataItem(Map<String, Object> object) {
		// Numeric columns accept any Number subtype and are narrowed with longValue, so a
		// BigDecimal 12.7 becomes 12. The three Boolean columns are unboxed directly, so a null or
		// missing value there throws NullPointerException. A value of an unexpected type throws
		// ClassCastException.
		return new UserReportDataItem((String) object.get("username"), (String) object.get("userEmail"),
				(object.get("createdDate") == null) ? 0 : ((Number) object.get("createdDate")).longValue(),
				(object.get("currentLoginDate") == null) ? 0 : ((Number) object.get("currentLoginDate")).longValue(),
				((Boolean) object.get("ldapUser")).booleanValue(), ((Boolean) object.get("samlUser")).booleanValue(),
				((Boolean) object.get("enabled")).booleanValue(),
				(String) object.get("language"),
				(object.get("spaceUsedByCompleteFiles") == null) ? 0 : ((Number) object.get("spaceUsedByCompleteFiles")).longValue(),
				(object.get("spaceUsedByAuthorizedNotYetTransferredUploads") == null) ? 0
						: ((Number) object.get("spaceUsedByAuthorizedNotYetTransferredUploads")).longValue(),
				(object.get("spaceUsedByInProgressUploads") == null) ? 0 : ((Number) object.get("spaceUsedByInProgressUploads")).longValue(),
				(object.get("spaceUsedInSecuRooms") == null) ? 0 : ((Number) object.get("spaceUsedInSecuRooms")).longValue(),
				((String) object.get("userGroups")));
	}
}
