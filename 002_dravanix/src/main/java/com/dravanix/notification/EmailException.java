package com.dravanix.notification;

import java.util.Objects;

import lombok.Getter;

/**
 * Use to declare exceptions related to the use of Emails.
 *
 */
@Getter
public class EmailException extends Exception {

	// Members

	private static final long serialVersionUID = -3602757564961812318L;
	/**
	 * Cause of the given cause, or an empty Throwable if there is none.
	 */
	private final Throwable rootCause;

	/**
	 * Constructor of the EmailException class with the message & cause.
	 * 
	 * @param message
	 * @param rootCause
	 */
	public EmailException(String message, final Throwable rootCause) {
		super(message, rootCause);
		// Keeps the cause's own cause, not the cause itself, and a bare Throwable when there is
		// none; a null cause throws NullPointerException here.
		this.rootCause = Objects.requireNonNullElseGet(rootCause.getCause(), Throwable::new);
	}

	/**
	 * Constructor of the EmailException class with the message
	 * 
	 * @param message
	 */
	public EmailException(final String message) {
		super(message);
		// So getRootCause is never null.
		this.rootCause = new Throwable();
	}

}
