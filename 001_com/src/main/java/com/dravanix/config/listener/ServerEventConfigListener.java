/*
 * On each save of configuration values, publishes a single config-changed server event. The event
 * carries all changes together with the logged-in user and the current servlet request attributes.
 */
package com.dravanix.config.listener;

import com.dravanix.config.model.IPropertyChange;
import com.dravanix.server.event.ConfigChangedServerEvent;
import com.dravanix.server.manager.event.IServerEventPublisher;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.security.AuthenticationHelper;

import java.util.Collection;

import lombok.AllArgsConstructor;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <p>
 * Registers new config changed events. 
 * </p>
 * 
 */
@AllArgsConstructor
public class ServerEventConfigListener extends AbstractConfigListenerAdapter {

	/**
	 * This is the only state; each event is built fresh from the current request thread.
	 */
	private final IServerEventPublisher serverEventPublisher;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dravanix.config.listener.AbstractConfigListenerAdapter#onSaveValues(java.
	 * util.Collection)
	 */
	@Override
	public void onSaveValues(Collection<IPropertyChange> propertyChanges) {
		// RequestContextHolder returns null outside a web request, so in that case
		// EventBaseData.build receives null request attributes.
		ConfigChangedServerEvent event = new ConfigChangedServerEvent(
				EventBaseData.build(AuthenticationHelper.getLoggedInUser(),
						(ServletRequestAttributes) RequestContextHolder.getRequestAttributes()),
				propertyChanges);
		serverEventPublisher.publishEvent(event);
	}

}
