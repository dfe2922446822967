/*
 * Tracks repeated failed authentication attempts for one identifier, keeping one log entry per
 * failure and the times of the first and the latest failure. The attempt count is the number of
 * stored log entries.
 */
package com.dravanix.server.info;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lombok.Getter;

public class AuthenticationFailureInfo {

	private final String authIdentifier;

	@Getter
	private long timeOfFirstAuthFailure;

	@Getter
	private long timeOfLatestAuthFailure;

	private final List<String> logInfos;

	public AuthenticationFailureInfo(String authIdentifier) {
		if (authIdentifier == null) {
			throw new IllegalArgumentException("There must be a authentication identifier given!");
		}
		this.authIdentifier = authIdentifier;
		this.logInfos = new LinkedList<>();
	}

	public String getAuthenticationIdentifier() {
		return authIdentifier;
	}

	public int getFailedAttempts() {
		return logInfos.size();
	}

	public List<String> getLogInfos() {
		return Collections.unmodifiableList(logInfos);
	}

	/**
	 * The first call sets both timestamps to the same moment; later calls move only the latest
	 * one. A null logInfo is still stored and counted as an attempt.
	 */
	public void registerFailedAttempt(String logInfo) {
		if(logInfos.isEmpty()) {
			timeOfFirstAuthFailure = System.currentTimeMillis();
			timeOfLatestAuthFailure = timeOfFirstAuthFailure;
		} else {
			timeOfLatestAuthFailure = System.currentTimeMillis();
		}
		logInfos.add(logInfo);
	}


}
