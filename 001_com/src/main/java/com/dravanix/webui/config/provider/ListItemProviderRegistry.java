/*
 * Maps configuration property keys to the provider whose items are the allowed choices for that
 * property. Ten providers are injected by bean qualifier and registered in the constructor. One
 * provider often serves several keys; for example, groupProvider backs every group-valued setting.
 * Lombok's @Data adds a getter and setter for the map, so it can also be replaced after
 * construction.
 */
package com.dravanix.webui.config.provider;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Data
public class ListItemProviderRegistry {

	/**
	 * Keyed by full property name. Because put replaces, registering a key twice keeps only the
	 * later provider, and a key never registered has no provider.
	 */
	private Map<String, IListItemProvider> mappings = new HashMap<>();

	/**
	 * Each qualifier must name an existing bean, such as groupProvider or charsetProvider in this
	 * package; if one is missing, the Spring context fails to start.
	 */
	public ListItemProviderRegistry(
			@Qualifier("logLevelFieldProvider") IListItemProvider logLevelFieldProvider,
			@Qualifier("charsetProvider") IListItemProvider charsetProvider,
			@Qualifier("groupProvider") IListItemProvider groupProvider,
			@Qualifier("timezoneProvider") IListItemProvider timezoneProvider,
			@Qualifier("fontProvider") IListItemProvider fontProvider,
			@Qualifier("tfaCodeGenerationProvider") IListItemProvider tfaCodeGenerationProvider,
			@Qualifier("tfaTypeProvider") IListItemProvider tfaTypeProvider,
			@Qualifier("languageProvider") IListItemProvider languageProvider,
			@Qualifier("accountCleanupTypeProvider") IListItemProvider accountCleanupTypeProvider,
			@Qualifier("userTimestampFieldProvider") IListItemProvider userTimestampFieldProvider) {

		// mapping needs to be specified
		// log levels
		mappings.put("dravanix.log.appender.root.level", logLevelFieldProvider);
		mappings.put("dravanix.log.appender.security.level", logLevelFieldProvider);
		mappings.put("dravanix.log.appender.dravanix.level", logLevelFieldProvider);
		mappings.put("dravanix.log.appender.persistence.level", logLevelFieldProvider);
		mappings.put("dravanix.log.appender.storage.level", logLevelFieldProvider);

		// languages
		mappings.put("dravanix.notification.template.email.language", languageProvider);

		// tfa
		mappings.put("dravanix.tfa.type", tfaTypeProvider);
		mappings.put("dravanix.tfa.code.generation", tfaCodeGenerationProvider);

		// groups
		mappings.put("dravanix.signUp.default.group.recipient.delivery", groupProvider);
		mappings.put("dravanix.signUp.default.group.dataroom.invitation.signup", groupProvider);
		mappings.put("dravanix.recipient.autocompletion.groups", groupProvider);
		mappings.put("dravanix.signUp.default.group", groupProvider);

		// The disclaimer language reuses languageProvider, so it offers the same choices as the
		// notification e-mail language.
		mappings.put("dravanix.disclaimer.default.language", languageProvider);

		// timezone
		mappings.put("dravanix.notification.template.date.timezone", timezoneProvider);

		// charset
		mappings.put("dravanix.email.charset", charsetProvider);

		// account cleanup
		mappings.put("dravanix.account.cleanup.type", accountCleanupTypeProvider);
		// The cleanup include and notify groups reuse groupProvider, so their choices come from
		// the customizable, non-fixed groups.
		mappings.put("dravanix.account.cleanup.includeGroups", groupProvider);
		mappings.put("dravanix.account.cleanup.notifyGroups", groupProvider);

		// ldap groups
		mappings.put("dravanix.ldap.default.groups", groupProvider);
		// Numbered LDAP configurations 01 to 09 each need their own entry because keys match
		// exactly; a tenth one would need another put.
		mappings.put("dravanix.ldap.01.default.groups", groupProvider);
		mappings.put("dravanix.ldap.02.default.groups", groupProvider);
		mappings.put("dravanix.ldap.03.default.groups", groupProvider);
		mappings.put("dravanix.ldap.04.default.groups", groupProvider);
		mappings.put("dravanix.ldap.05.default.groups", groupProvider);
		mappings.put("dravanix.ldap.06.default.groups", groupProvider);
		mappings.put("dravanix.ldap.07.default.groups", groupProvider);
		mappings.put("dravanix.ldap.08.default.groups", groupProvider);
		mappings.put("dravanix.ldap.09.default.groups", groupProvider);

		// forbidden share invitation groups
		mappings.put("dravanix.shares.invitation.forbidden.groups", groupProvider);
		// SAML groups
		mappings.put("dravanix.saml.default.groups", groupProvider);

		// fonts
		mappings.put("dravanix.layout.css.font.fontFamilyHeadings", fontProvider);
		// This key and its two neighbouring font keys share fontProvider, so all three offer the
		// same font choices.
		mappings.put("dravanix.layout.css.font.menuFontFamily", fontProvider);
		mappings.put("dravanix.layout.css.font.fontFamilyContent", fontProvider);

    mappings.put("dravanix.account.cleanup.check.field.name", userTimestampFieldProvider);

		// Free Trial
		mappings.put("dravanix.freetrial.default.group", groupProvider);

    // user admin
    mappings.put("dravanix.userAdmin.restrict.groups", groupProvider);
	}
}
