/*
 * Returns the configured email template language for every message, ignoring its content.
 * setDefaultLanguage builds the Locale from a plain language code, so fr gives French.
 */
package com.dravanix.server.util.i18n;

import static java.util.Locale.ENGLISH;

import java.util.Locale;

import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

@Service
@Order(20)
@Setter
public class SystemLocaleResolver implements IMessageLocaleResolver {

    @Value("${dravanix.notification.template.email.language}")
    private Locale defaultLocale = ENGLISH;

    @Override
    public Locale resolve(final String message) {
        return  defaultLocale;
    }

    public void setDefaultLanguage(final String language) {
        this.defaultLocale = new Locale(language);
    }
}
