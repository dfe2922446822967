package com.dravanix.service;

/**
 * Has a single abstract method, so a lambda taking a username can implement it.
 */
@FunctionalInterface
public interface ICaptchaService extends IService {

	/**
	 * Return true, if the given username has to do a Captcha to prevent to be blocked.
	 *
	 * @param username username to check
	 * @return true if needed. false otherwise
	 */
	boolean isCaptchaRequired(String username);
}
