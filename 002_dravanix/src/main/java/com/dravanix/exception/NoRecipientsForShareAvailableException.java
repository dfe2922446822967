/*
 * Checked exception built from a share UUID alone; the message is fixed text ending with the UUID
 * in brackets.
 */
package com.dravanix.exception;

public class NoRecipientsForShareAvailableException extends Exception {

	private static final long serialVersionUID = 3710268013467426565L;

	public NoRecipientsForShareAvailableException(final String shareUuid) {
		super("There are no recipients selected for delivery with shareUuid [" + shareUuid + "]");
	}
}
