/*
 * Derives a default view name from a controller name by lowercasing the first character and then
 * removing a trailing "Controller".
 */
package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ConventionUtil {

	public static String extractDefaultViewNameFromControllerName(final String pControllerName) {
		final String ret = StringUtil.firstCharToLowerCase(pControllerName);

		final String suffix = "Controller";
		return StringUtil.removeSuffix(ret, suffix);
	}

}
