package com.dravanix.config.reconfigure;

/**
 * {@link Exception} for problems that arise during bean reconfiguration.
 *
 */
public class BeanReconfigureException extends Exception {

	private static final long serialVersionUID = 487577658792463238L;

	/**
	 * The cause is kept so the listener's error log shows the underlying failure.
	 */
	public BeanReconfigureException (String message, Throwable cause) {
		super (message, cause);
	}

}
