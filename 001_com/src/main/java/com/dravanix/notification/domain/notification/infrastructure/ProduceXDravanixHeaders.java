/*
 * Builds the custom SMTP headers that describe a share: the share's UUID and security level, the
 * URL-encoded base URL from configuration, the file count and total size, a server agent string
 * and the notification type. The version and build strings are injected from Spring properties.
 * The config manager is read on every call, so a changed base URL shows up in the next header map.
 */
package com.dravanix.notification.domain.notification.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.info.IShareInfo;
import com.dravanix.notification.domain.notification.model.NotificationType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;

@RequiredArgsConstructor
public class ProduceXDravanixHeaders {

	/**
	 * These header names are public constants, so other classes can read the same headers back.
	 */
	public static final String SHARE_UUID_SMTP_HEADER = "X-DRAVANIX-MailUuid";
	public static final String SHARE_SEC_LEVEL_SMTP_HEADER = "X-DRAVANIX-MailSecLevel";
	public static final String SHARE_BASE_URL_SMTP_HEADER = "X-DRAVANIX-BaseUrl";
	public static final String SHARE_FILE_COUNT_SMTP_HEADER = "X-DRAVANIX-FileCount";
	public static final String SHARE_CONTENT_LENGTH_SMTP_HEADER = "X-DRAVANIX-ContentLength";
	public static final String SHARE_CLIENT_AGENT_SMTP_HEADER = "X-DRAVANIX-Agent";
	public static final String SHARE_NOTIFICATION_TYPE_SMTP_HEADER = "X-DRAVANIX-Type";
	private final IConfigManager configManager;
	/**
	 * These fields are not final, so Lombok's constructor leaves them out and Spring fills them by
	 * field injection after construction.
	 */
	@Value("${dravanix.version}")
	private String versionNumber;
	@Value("${dravanix.build}")
	private String buildNumber;

	public Map<String, String> produceXDravanixHeaders(IShareInfo shareInfo, NotificationType notificationType) {
		// Map.of returns an unmodifiable map and throws NullPointerException on a null value, such
		// as a share without a UUID or a type with a null getType(). The cast to Object selects
		// String.valueOf(Object), so a missing base URL becomes the text null before it is
		// encoded. The agent value takes the form Server <version>-<build>.
		return Map.of(
				SHARE_UUID_SMTP_HEADER, shareInfo.getShare().getUuid(),
				SHARE_SEC_LEVEL_SMTP_HEADER, String.valueOf(shareInfo.getShare().getSecurityLevel()),
				SHARE_BASE_URL_SMTP_HEADER, URLEncoder.encode(String.valueOf((Object) configManager.findValue("dravanix.base.url")), StandardCharsets.UTF_8),
				SHARE_FILE_COUNT_SMTP_HEADER, String.valueOf(shareInfo.getFileCount()),
				SHARE_CONTENT_LENGTH_SMTP_HEADER, String.valueOf(shareInfo.getTotalSize()),
				SHARE_CLIENT_AGENT_SMTP_HEADER, "Server " + versionNumber + "-" + buildNumber,
				SHARE_NOTIFICATION_TYPE_SMTP_HEADER, notificationType.getType()
		);
	}
}
