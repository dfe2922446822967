package com.dravanix.license;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignedObject;
import java.security.interfaces.RSAPublicKey;
import java.util.Locale;

import lombok.extern.log4j.Log4j2;

/**
 * Reads a licence file: a serialized {@link SignedObject} that holds the {@link License} and its
 * RSA signature. The licence is only returned when the signature verifies with the given public
 * key.
 */
@Log4j2
public class RSALicenseReader {

    private static final String SIGNATURE_ALGORITHM_SUFFIX = "WITHRSA";

    /**
     * Only the signed container and the byte arrays it consists of may be read before the
     * signature is checked.
     */
    private static final ObjectInputFilter SIGNED_OBJECT_FILTER = ObjectInputFilter.Config.createFilter(
            "java.security.SignedObject;maxdepth=2;!*");

    /**
     * @throws LicenseException with status LICENSE_INVALID if the content is no signed licence,
     *                          it is not signed with RSA or its signature does not match the key
     * @throws IOException      if the stream cannot be read
     */
    public License readLicense(InputStream stream, PublicKey publicKey) throws LicenseException, IOException {
        if (!(publicKey instanceof RSAPublicKey)) {
            throw new LicenseException("No RSA public key to verify the license with", "LICENSE_INVALID");
        }
        final SignedObject signedLicense = readSignedObject(stream);
        final String algorithm = signedLicense.getAlgorithm();
        if (algorithm == null || !algorithm.toUpperCase(Locale.ROOT).endsWith(SIGNATURE_ALGORITHM_SUFFIX)) {
            throw new LicenseException("License is not signed with RSA but with " + algorithm, "LICENSE_INVALID");
        }
        try {
            if (!signedLicense.verify(publicKey, Signature.getInstance(algorithm))) {
                throw new LicenseException("License signature is not valid", "LICENSE_INVALID");
            }
        } catch (GeneralSecurityException e) {
            throw new LicenseException("License signature could not be verified", "LICENSE_INVALID", e);
        }
        final Object content;
        try {
            content = signedLicense.getObject();
        } catch (ClassNotFoundException e) {
            throw new LicenseException("License content could not be read", "LICENSE_INVALID", e);
        }
        if (!(content instanceof License license)) {
            throw new LicenseException("Signed content is no license", "LICENSE_INVALID");
        }
        log.debug("Read license '{}' signed with {}", license.getUuid(), algorithm);
        return license;
    }

    private SignedObject readSignedObject(InputStream stream) throws LicenseException, IOException {
        final ObjectInputStream objectStream = new ObjectInputStream(stream);
        objectStream.setObjectInputFilter(SIGNED_OBJECT_FILTER);
        try {
            final Object object = objectStream.readObject();
            if (object instanceof SignedObject signedObject) {
                return signedObject;
            }
            throw new LicenseException("License file holds no signed license", "LICENSE_INVALID");
        } catch (ClassNotFoundException | java.io.InvalidClassException e) {
            throw new LicenseException("License file holds no signed license", "LICENSE_INVALID", e);
        }
    }
}
