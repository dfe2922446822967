/*
 * Reads notification and email-template settings from the config manager on every call and returns
 * them as validated value objects or plain values. getTemplateConfigData builds a theme color, the
 * base URL and two logo links, stops at the first invalid one, and bundles them with the default
 * language tag. The Spring configuration shares one instance with the message source, the renderer
 * and the section builders.
 */
package com.dravanix.notification.domain.template.infrastructure;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.type.FileConfigType;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.notification.domain.template.model.HtmlColorCode;
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.TemplateConfigurationData;

import io.vavr.control.Either;

import java.util.Locale;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
public class ConfigManagerAdapter {

	private final IConfigManager configManager;

	public TemplateConfigurationData getTemplateConfigData() {
		// findValue returns an untyped value, so it is cast to Object and turned into text before
		// validation. Each failed check below throws ValidationErrorsException carrying only that
		// failure, so later values are not checked.
		var mainColor =
				HtmlColorCode.from(String.valueOf((Object) configManager.findValue("dravanix.layout.css.color.theme")));

		if (Result.hasFailed(mainColor)) {
			throw new ValidationErrorsException("Could not create Value Object from Config Value!",
					Set.of(Result.getFailure(mainColor)));
		}

		var dravanixBaseUrl = HttpReference.from(String.valueOf((Object) configManager.findValue("dravanix.base.url")));

		if (Result.hasFailed(dravanixBaseUrl)) {
			throw new ValidationErrorsException("Could not create Value Object from Config Value!",
					Set.of(Result.getFailure(dravanixBaseUrl)));
		}

		// Logo links are not read from config but built from the configured base URL, so they
		// follow it.
		var  defaultCompanyLogo = createRelativeLink("/webui/static/resources/images/dravanix-logo-64.png");

		if (Result.hasFailed(defaultCompanyLogo)) {
			throw new ValidationErrorsException("Could not create Value Object from Config Value!",
					Set.of(Result.getFailure(defaultCompanyLogo)));
		}

		var defaultProductLogo = createRelativeLink("/webui/static/logo.png");

		if(Result.hasFailed(defaultProductLogo)) {
			throw new ValidationErrorsException("Could not create Value Object from Config Value!",
					Set.of(Result.getFailure(defaultProductLogo)));
		}

		return TemplateConfigurationData.from(Result.getSuccess(mainColor),
				Result.getSuccess(dravanixBaseUrl),
                        Result.getSuccess(defaultCompanyLogo),
                  Result.getSuccess(defaultProductLogo),
						getDefaultLanguage().toLanguageTag()
				);
	}

	/**
	 * The base URL is followed directly by the path, so a base URL ending in a slash gives a
	 * double slash before webui.
	 */
	public Either<ArgumentRelatedValidationErrors,HttpReference> createRelativeLink(String relativeURL) {

		return HttpReference.from(
				configManager.findValue("dravanix.base.url") + relativeURL);
	}

	public String createPrefixedSubject(String subject) {
		var prefix =
				String.valueOf((Object) configManager.findValue("dravanix.notification.subject.prefix"));
		String prefixedSubject = subject;
		// An empty prefix leaves the subject unchanged; otherwise prefix [X] and subject Hello
		// give [X] Hello.
		if (StringUtils.isEmpty(prefix)) {
			return prefixedSubject;
		}
		else {
			return prefix + " " + subject;
		}
	}

	public Locale getDefaultLanguage() {
		return Locale.forLanguageTag(
				configManager.findValueString("dravanix.notification.template.email.language"));
	}

	public boolean randomizeSubmitBoxUrls() {
		return configManager.findValueBoolean("dravanix.submitBox.randomizeUrls");
	}

	/**
	 * Protected, so RenderTemplate in this package can call it on each render. The company logo's
	 * MIME type must exactly match, case-sensitively, one of the four image types.
	 */
	protected boolean doesLogoLookGoodInEmail() {
		FileConfigType.FileContent companyLogo =
				configManager.findValue("dravanix.layout.logos.companyLogo");
		var contentType = companyLogo.getContentType();
		return "image/png".equals(contentType) || "image/jpg".equals(contentType)
				|| "image/jpeg".equals(contentType) || "image/gif".equals(contentType);
	}

	/**
	 * NotificationMessageSource reads this once, when it is constructed, to set how long message
	 * bundles stay cached.
	 */
	public Integer getI18nMessagesCacheSeconds() {
		return configManager.findValueInteger("dravanix.i18n.messagesCacheSeconds");
	}

	public String getDefaultEncoding() {
		return configManager.findValueString("dravanix.encoding.default");
	}

	public String getCustomerStatsEmail() {
		return configManager.findValueString("dravanix.customer.stats.email");
	}

	public String getBaseUrl() {
		return configManager.findValueString("dravanix.base.url");
	}

	public String getSupportUrl() {
		return configManager.findValueString("dravanix.support.url");
	}
}
