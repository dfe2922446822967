/*
 * Read-only view over a live HTTP session that exposes its creation and last access times, its id,
 * and the user, remote address and user agent kept as session attributes. Each getter reads the
 * session at the time of the call.
 */
package com.dravanix.server.info;

import com.dravanix.info.ISessionInfo;

import jakarta.servlet.http.HttpSession;

import java.util.Date;
import java.util.Objects;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class SessionInfo implements ISessionInfo {

	private HttpSession httpSession;

	public Date getCreationTime() {
		return new Date(httpSession.getCreationTime());
	}

	public Date getLastAction() {
		return new Date(httpSession.getLastAccessedTime());
	}

	public String getLoggedInUser() {
		// A missing attribute gives null, any other value gives its toString result.
		return Objects.toString(httpSession.getAttribute("LOGGED_IN_USER"), null);
	}

	public String getRemoteAddress() {
		return Objects.toString(httpSession.getAttribute("REMOTE_ADDRESS"), null);
	}

	public String getSessionId() {
		return httpSession.getId();
	}

	public String getUserAgent() {
		return Objects.toString(httpSession.getAttribute("User-Agent"), null);
	}
}
