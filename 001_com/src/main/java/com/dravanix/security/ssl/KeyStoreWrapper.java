package com.dravanix.security.ssl;

import com.dravanix.util.HomeFolderUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import nl.altindag.ssl.util.CertificateUtils;
import nl.altindag.ssl.util.KeyStoreUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helper around one keystore file in the config home folder. Every operation loads the file
 * fresh and writes the whole keystore back, so no state is kept in memory between calls.
 */
@Log4j2
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class KeyStoreWrapper {

    // A file name without path of the dravanix keystore file
    @Setter
    @Getter
    private static String keystoreFileName;

    // The password to access the DRAVANIX keystore
    public static final String PWD = "dravanix";
    protected static final String KEYSTORE_FILENAME_PROD = "dravanix.jks";

    /**
     * The production file name is stored the first time no name is set. The path is resolved on
     * every call, so a later setKeystoreFileName applies to the next operation.
     */
    public static Path getKeyStorePath() {
        if (keystoreFileName == null) {
            keystoreFileName = KEYSTORE_FILENAME_PROD;
        }
        return HomeFolderUtil.getInstance().getConfigHomeFolder().resolve(keystoreFileName);
    }

    /**
     * Creates an initial empty keyStore. Does nothing if there is already a keyStore at the given path. Else, a new
     * empty keyStore is created and saved.
     */
    public static void createKeyStoreIfNotExists() {
        Path keyStorePath = getKeyStorePath();

        if (Files.exists(keyStorePath)) {
            log.debug("Keystore at '{}' already exists", keyStorePath);
        } else {
            // The new empty keystore and the file are both protected with the same PWD that every
            // later load and write uses.
            KeyStoreUtils.write(keyStorePath, KeyStoreUtils.createKeyStore(PWD.toCharArray()), PWD.toCharArray());
            log.info("Created Keystore at '{}'", keyStorePath);
        }
    }

    /**
     * Return the dravanix keyStore from the filesystem.
     *
     * @return the loaded keyStore
     */
    public static KeyStore loadKeyStore() {
        return loadKeyStore(getKeyStorePath(), PWD);
    }

    /**
     * Loads a keyStore from the filesystem.
     *
     * @param keyStorePath     the path to the keyStore
     * @param keyStorePassword the password to the keyStore
     * @return the loaded keyStore
     */
    protected static KeyStore loadKeyStore(Path keyStorePath, String keyStorePassword) {
        // This always ensures the default keystore file exists, whichever keyStorePath is passed.
        // A missing default file therefore loads as an empty keystore instead of failing.
        createKeyStoreIfNotExists();

        KeyStore keyStore = KeyStoreUtils.loadKeyStore(keyStorePath, keyStorePassword.toCharArray());
        log.info("Loading #{} trust material from keystore '{}'", KeyStoreUtils.countAmountOfTrustMaterial(keyStore),
                keyStorePath);

        return keyStore;
    }

    /**
     * Parses the inputPemFormatted string to a X509Certificate
     * and saves it as trustedCertificateEntry to the used keystore.
     *
     * @param pemCertificate pem formatted string of a X509 certificate
     * @throws KeyStoreException       If it happens that the keyStore was not loaded properly
     */
    public static void saveCertificatePemFormatted(String pemCertificate) throws KeyStoreException {
        saveCertificates(CertificateUtils.parsePemCertificate(pemCertificate));
    }

    /**
     * Adds the given certificates to the keyStore and writes the keyStore back.
     * Sets the certificate entry to the keyStore using the generated alias. If there is no alias,
     * a random UUID is set as the alias.
     *
     * @param certificates X509Certificates to be saved
     * @throws KeyStoreException        If it happens that the keyStore was not loaded properly
     */
    public static void saveCertificates(List<Certificate> certificates) throws KeyStoreException {
        KeyStore keyStore = loadKeyStore();
        String alias;

        // An empty list still rewrites the keystore file, with its contents unchanged.
        for (Certificate certificate : certificates) {
            // If an alias already holds a trusted certificate entry, setCertificateEntry replaces
            // that certificate.
            alias = CertificateUtils.generateAlias(certificate);

            // If the alias is empty we will set a random uuid instead
            if (StringUtils.isEmpty(alias)) {
                alias = UUID.randomUUID().toString();
            }
            keyStore.setCertificateEntry(alias, certificate);
        }

        // The file is written once, after all entries are set. An exception inside the loop leaves
        // the file as it was.
        KeyStoreUtils.write(getKeyStorePath(), keyStore, PWD.toCharArray());
    }

    /**
     * Deletes the certificate entry with the given alias from the keyStore.
     *
     * @param alias Alias of the certificate entry
     * @throws KeyStoreException        If it happens that the keyStore was not loaded properly
     */
    public static void deleteCertificate(String alias) throws KeyStoreException {
        KeyStore keyStore = loadKeyStore();
        keyStore.deleteEntry(alias);
        KeyStoreUtils.write(getKeyStorePath(), keyStore, PWD.toCharArray());
    }

    /**
     * Loads the trusted Certificates of the KeyStore.
     *
     * @return A map where the keys are the alias and the values are the loaded certificates.
     */
    public static Map<String, Certificate> getCertificates() {
        return KeyStoreUtils.getAliasToCertificate(loadKeyStore());
    }

    /**
     * Puts the given Key entry into the keyStore with the given alias and password.
     *
     * @param alias        the alias name
     * @param keyEntry     the key entry which should be stored
     * @param keyPassword  the password for recovering the key
     * @throws KeyStoreException        If it happens that the keyStore was not loaded properly
     */
    public static void savePrivateKeyEntry(String alias, KeyStore.PrivateKeyEntry keyEntry, String keyPassword) throws KeyStoreException {
        KeyStore keyStore = loadKeyStore();
        // The key password is separate from the store password PWD. getPrivateKeyEntry must be
        // given this same key password to recover the key.
        keyStore.setKeyEntry(alias, keyEntry.getPrivateKey(), keyPassword.toCharArray(), keyEntry.getCertificateChain());
        KeyStoreUtils.write(getKeyStorePath(), keyStore, PWD.toCharArray());
    }

    /**
     * Returns null, not an Optional, when the alias is absent or holds only a certificate entry.
     */
    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias, String keyPassword)
            throws UnrecoverableEntryException, NoSuchAlgorithmException, KeyStoreException {
        KeyStore keyStore = loadKeyStore();
        KeyStore.Entry entry = keyStore.getEntry(alias, new KeyStore.PasswordProtection(keyPassword.toCharArray()));
        if (entry instanceof KeyStore.PrivateKeyEntry privateKeyEntry) {
            return privateKeyEntry;
        } else {
            return null;
        }
    }

}
