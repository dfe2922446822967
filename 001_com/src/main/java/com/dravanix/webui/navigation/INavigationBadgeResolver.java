package com.dravanix.webui.navigation;

/**
 * This interface defines the method to get a badge value by a badge id.
 * 
 */
@FunctionalInterface
public interface INavigationBadgeResolver {

	/**
	 * Returns the text shown in the badge for a BadgeID constant.
	 */
	public String resolveBadgeID(final String badgeName);
}
