/*
 * Checked exception that keeps the URL, the numeric status code and the status text of an HTTP
 * response alongside the message, each readable through a Lombok getter.
 */
package com.dravanix.exception;

import lombok.Getter;

public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 7919062261257881783L;

	@Getter
	private final int httpStatusCode;

	@Getter
	private final String httpStatusMessage;

	@Getter
	private final String url;

	/**
	 * The URL comes before the status code and status text in the argument order.
	 */
	public HttpStatusException(final String message, final String url, final int httpStatusCode, final String httpStatusMessage) {
		super(message);
		this.httpStatusCode = httpStatusCode;
		this.httpStatusMessage = httpStatusMessage;
		this.url = url;
	}
}
