/*
 * Spring singleton that holds one concurrent string-to-string map, shared with other beans through
 * its getter.
 */
package com.dravanix.server.cron.holder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.springframework.stereotype.Component;

@Component
public class AccountCleanupProgressHolder {
	@Getter
	private final Map<String, String> affectedUserAndGroupMap = new ConcurrentHashMap<>();
}
