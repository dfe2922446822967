/*
 * Guesses the locale of a message by detecting English, French or German with Lingua. @Order(10)
 * sorts it ahead of SystemLocaleResolver, which has 20, wherever the resolvers are collected in
 * order. The detector is built once after injection, and only when the feature is enabled.
 */
package com.dravanix.server.util.i18n;

import static com.github.pemistahl.lingua.api.Language.ENGLISH;
import static com.github.pemistahl.lingua.api.Language.FRENCH;
import static com.github.pemistahl.lingua.api.Language.GERMAN;
import static com.github.pemistahl.lingua.api.Language.UNKNOWN;
import static org.apache.commons.lang3.StringUtils.abbreviate;

import com.github.pemistahl.lingua.api.Language;
import com.github.pemistahl.lingua.api.LanguageDetector;
import com.github.pemistahl.lingua.api.LanguageDetectorBuilder;

import jakarta.annotation.PostConstruct;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

@Log4j2
@Order(10)
@Service
public class GuessLocaleResolver implements IMessageLocaleResolver {

    private LanguageDetector detector;

    @Getter
    @Setter
    @Value("${dravanix.notification.template.email.language.autodetect.enabled}")
    private boolean enabled = true;

    @PostConstruct
    public void init() {
        // resolve calls this detector whenever enabled is true, so the detector exists only for an
        // enabled resolver.
        if (enabled) {
            // Low accuracy mode makes detection faster. With a minimum relative distance of 0.15,
            // the detector reports UNKNOWN when the top candidates score too close together,
            // rather than picking one.
            this.detector = LanguageDetectorBuilder.fromLanguages(ENGLISH, FRENCH, GERMAN)
                    .withLowAccuracyMode()
                    .withMinimumRelativeDistance(0.15)
                    .build();
        }
    }

    @Override
    public Locale resolve(final String message) {
        if (enabled && StringUtils.isNotBlank(message)) {
            final Language language = detector.detectLanguageOf(message);
            log.debug("Automatically detected language '{}' for message '{}'",
                    language.getIsoCode639_1(), abbreviate(message, 100));

            // UNKNOWN yields null, meaning no guess. Otherwise the ISO 639-1 code, such as de,
            // becomes a Locale via a language tag.
            return UNKNOWN.equals(language) ? null : Locale.forLanguageTag(String.valueOf(language.getIsoCode639_1()));
        } else {
            log.debug("No message defined to detect language from");
            return null;
        }
    }
}
