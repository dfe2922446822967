/*
 * Unchecked exception for navigation failures, carrying a message and optionally the underlying
 * cause.
 */
package com.dravanix.webui.navigation;

public class NavigationException extends RuntimeException {

	private static final long serialVersionUID = 7847041966370564456L;

	public NavigationException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public NavigationException(final String message) {
		super(message);
	}
}
