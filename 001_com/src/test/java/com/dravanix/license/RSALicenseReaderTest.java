/*
 * Checks that RSALicenseReader refuses input that is not a licence in a signed container verified
 * by the given key. Serialized objects that can be read but not accepted give a LicenseException
 * with status LICENSE_INVALID. Bytes that form no serialized stream give an IOException, and a
 * null key gives LICENSE_INVALID. The key used is any RSA public key taken from the JDK's trusted
 * CA certificates.
 */
package com.dravanix.license;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.catchThrowableOfType;

import com.dravanix.util.SerializeUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Set;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;

/**
 * The licence reader accepts only a licence inside a signed container that verifies with the RSA
 * key; anything else is LICENSE_INVALID.
 */
class RSALicenseReaderTest {

    private final RSALicenseReader reader = new RSALicenseReader();

    /**
     * A licence with arbitrary field values; its content is never checked, only that it is refused
     * when not signed.
     */
    private final License license = new License("uuid", null, "Enterprise", "customer", "id", "order", "", 1000, -1L, 100, 100,
            100, 100, 100, Set.of(new Module("config.group.enterprise.ui")));

    @Test
    void anUnsignedLicenceOrOtherContentIsRefused() throws Exception {
        PublicKey rsaKey = anRsaPublicKey();

        // A bare serialized licence and a serialized string must both end in LICENSE_INVALID.
        for (java.io.Serializable content : new java.io.Serializable[] { license, "no licence" }) {
            LicenseException refused = catchThrowableOfType(
                    () -> reader.readLicense(new ByteArrayInputStream(SerializeUtil.toByteArray(content)), rsaKey), LicenseException.class);
            assertThat(refused.getLicenseStatus()).isEqualTo("LICENSE_INVALID");
        }
        // Four bytes form no serialized stream, so the read fails with an IOException rather than
        // a LicenseException.
        assertThatThrownBy(() -> reader.readLicense(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }), rsaKey))
                .isInstanceOf(IOException.class);
    }

    @Test
    void withoutAnRsaKeyNothingIsRead() {
        // With a null key, even a serialized licence gives LICENSE_INVALID.
        LicenseException refused = catchThrowableOfType(
                () -> reader.readLicense(new ByteArrayInputStream(SerializeUtil.toByteArray(license)), null), LicenseException.class);

        assertThat(refused.getLicenseStatus()).isEqualTo("LICENSE_INVALID");
    }

    /**
     * The public key of one of the JDK's trusted certificate authorities: any RSA key that did not
     * sign the content serves.
     */
    private static PublicKey anRsaPublicKey() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the JDK's default trust store.
        factory.init((KeyStore) null);
        // The first trust manager is cast to X509TrustManager to reach getAcceptedIssuers.
        X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
        // Takes the first CA certificate with an RSA key; orElseThrow fails the test if the trust
        // store has none.
        return Arrays.stream(trustManager.getAcceptedIssuers())
                .map(certificate -> certificate.getPublicKey())
                .filter(RSAPublicKey.class::isInstance)
                .findFirst()
                .orElseThrow();
    }
}
