/*
 * DownloadException subtype with only a message; catching DownloadException covers it too.
 */
package com.dravanix.exception;

public class DisclaimerNotAcceptedException extends DownloadException {
	private static final long serialVersionUID = -1445838221124110035L;

	public DisclaimerNotAcceptedException(final String msg) {
		super(msg);
	}
}
