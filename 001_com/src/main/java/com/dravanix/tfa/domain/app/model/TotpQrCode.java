package com.dravanix.tfa.domain.app.model;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.Value;

/**
 * The content of the QR code an authenticator app scans to register an account: an otpauth URI
 * with the secret and the TOTP parameters. It holds the secret, so it never shows in toString.
 */
@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class TotpQrCode {

    @NonNull
    @ToString.Exclude
    URI uri;

    /**
     * The label is "issuer:account"; both parts are percent-encoded.
     */
    public static TotpQrCode from(final TotpSecret secret, final String accountName, final TotpConfiguration configuration) {
        final String issuer = encode(configuration.getIssuer());
        return new TotpQrCode(URI.create("otpauth://totp/%s:%s?secret=%s&issuer=%s&algorithm=%s&digits=%d&period=%d".formatted(
                issuer,
                encode(accountName),
                secret.getBase32(),
                issuer,
                configuration.getAlgorithm(),
                configuration.getDigits(),
                configuration.getPeriod())));
    }

    private static String encode(final String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
