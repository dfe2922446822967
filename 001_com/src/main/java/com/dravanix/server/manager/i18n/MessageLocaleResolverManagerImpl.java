/*
 * Finds a message's locale by asking each enabled resolver in list order and returning the first
 * non-null answer. If no resolver answers, it throws IllegalStateException.
 */
package com.dravanix.server.manager.i18n;

import com.dravanix.server.util.i18n.IMessageLocaleResolver;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Getter
@Component("messageLocaleResolverManager")
public class MessageLocaleResolverManagerImpl implements IMessageLocaleResolverManager {
	
	/**
	 * Spring injects every IMessageLocaleResolver bean here, and the list order decides which
	 * resolver wins. A resolver that always answers, placed early, hides all later ones.
	 */
	private List<IMessageLocaleResolver> messageLocaleResolvers;	
	
	@Override
	public Locale resolve(String message) {		
		return messageLocaleResolvers
				.stream()
				.filter(IMessageLocaleResolver::enabled)
				.map(messageLocaleResolver -> messageLocaleResolver.resolve(message))
				.filter(Objects::nonNull)
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("could not detect language for message [" + message + "], even the default language has not been set ?"));
	}

	@Autowired
	public void setMessageLocaleResolvers(List<IMessageLocaleResolver> messageLocaleResolvers) {
		this.messageLocaleResolvers = messageLocaleResolvers;
	}
}
