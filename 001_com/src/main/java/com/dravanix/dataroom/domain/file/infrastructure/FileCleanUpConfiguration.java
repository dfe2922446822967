/*
 * Reads the clean-up timeout and block size from stored configuration and parses them. When
 * parsing fails, each falls back to a default: 15 minutes and 64 MiB.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.state.domain.config.application.FindConfigurationService;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.FileUtil;

import java.text.ParseException;
import java.time.Duration;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class FileCleanUpConfiguration {
	private final static Duration FALLBACK_TIMEOUT = Duration.ofMinutes(15);
	/**
	 * 64 × 1024 × 1024 = 67,108,864 bytes.
	 */
	private final static Long FALLBACK_TIMEOUT_BLOCKSIZE = 64L * 1024L * 1024L; //default 64MB

	private final FindConfigurationService findConfigurationService;

	public Duration getTimeoutDuration() {
		String value = findConfigurationService.findConfigurationByKey("dravanix.securooms.newFileCleanUp.timeout").getValue();

		Duration timeout;
		try {
			long millis = DateTimeUtil.stringToMillis(value);
			timeout = Duration.ofMillis(millis);
		} catch (ParseException | IllegalArgumentException e) {
			timeout = FALLBACK_TIMEOUT;
			log.warn("Unable to parse timeout config value '{}', fallback to '{}'", value, timeout);
		}

		return timeout;
	}

	public Long getTimeoutBlocksize() {
		String value = findConfigurationService.findConfigurationByKey("dravanix.securooms.newFileCleanUp.blocksize").getValue();

		Long timeoutBlocksize = FileUtil.parseToBytes(value);
		// A parsed size of zero or less is treated as unparseable and replaced by the 64 MiB
		// default, with a warning that logs the raw value.
		if (timeoutBlocksize <= 0) {
			timeoutBlocksize = FALLBACK_TIMEOUT_BLOCKSIZE;
			log.warn("Unable to parse timeout blocksize config value '{}', fallback to '{}'", value, timeoutBlocksize);
		}

		return timeoutBlocksize;
	}
}
