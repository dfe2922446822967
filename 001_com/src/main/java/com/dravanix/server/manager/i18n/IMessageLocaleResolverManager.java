/*
 * Single-method contract that determines a Locale for a given message text.
 */
package com.dravanix.server.manager.i18n;

import java.util.Locale;

@FunctionalInterface
public interface IMessageLocaleResolverManager  {

	public Locale resolve(String message);
}
