package com.dravanix.tfa.domain.app.model;

import com.dravanix.config.manager.IConfigManager;

import java.util.Locale;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

/**
 * The TOTP parameters (RFC 6238) the server and the authenticator apps agree on. They are read
 * from the configuration on every use; a value that is not configured falls back to the RFC's
 * usual choice.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TotpConfiguration {

    static final String DIGITS = "dravanix.tfa.app.totp.digits";
    static final String ALGORITHM = "dravanix.tfa.app.totp.algorithm";
    static final String PERIOD = "dravanix.tfa.app.totp.period";
    static final String DELAY_WINDOW = "dravanix.tfa.app.totp.delay.window";
    static final String ISSUER = "dravanix.layout.webui.title";

    /**
     * Number of digits of a code.
     */
    int digits;

    /**
     * SHA1, SHA256 or SHA512.
     */
    @NonNull
    String algorithm;

    /**
     * Seconds one code stays valid.
     */
    int period;

    /**
     * Number of periods before and after the current one whose codes are still accepted, to allow
     * for clock drift and typing time.
     */
    int delayWindow;

    /**
     * The name under which the authenticator app lists the account.
     */
    @NonNull
    String issuer;

    public static TotpConfiguration from(final IConfigManager configManager) {
        return new TotpConfiguration(
                Optional.ofNullable(configManager.findValueInteger(DIGITS)).orElse(6),
                StringUtils.defaultIfBlank(configManager.findValueString(ALGORITHM), "SHA1").toUpperCase(Locale.ROOT),
                Optional.ofNullable(configManager.findValueInteger(PERIOD)).orElse(30),
                Optional.ofNullable(configManager.findValueInteger(DELAY_WINDOW)).orElse(1),
                StringUtils.defaultIfBlank(configManager.findValueString(ISSUER), "DRAVANIX"));
    }

    /**
     * Name of the javax.crypto MAC for the configured algorithm.
     */
    String getHmacAlgorithm() {
        return "Hmac" + algorithm;
    }
}
