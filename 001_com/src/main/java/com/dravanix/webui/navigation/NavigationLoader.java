/*
 * Supplies the navigation configuration and builds per-request navigation instances.
 */
package com.dravanix.webui.navigation;

public interface NavigationLoader {

	NavigationInstance createNavigationInstance(String requestUri);

	NavigationConfiguration getNavigationConfiguration();
}
