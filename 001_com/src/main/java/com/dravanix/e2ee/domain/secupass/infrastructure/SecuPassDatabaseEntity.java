/*
 * JPA entity for the SECUPASS table. It holds one user's public key, key-pair algorithm name and
 * the three parts of the encrypted private key as primitive byte arrays. The public constructor
 * flattens a registered SecuPass event into these columns. The domain mapper reads them back
 * through the package-level getters, and the three setters replace the private-key parts using
 * boxed arrays.
 */
package com.dravanix.e2ee.domain.secupass.infrastructure;

import com.dravanix.e2ee.domain.secupass.model.EncryptedPrivateKey;
import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.e2ee.domain.secupass.model.SecuPassRegistered;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The SecuPass of one user, one row per user in SECUPASS. The key material is kept as plain
 * binary columns; the setters take the boxed arrays the domain model produces.
 */
@Entity
@Table(name = "SECUPASS")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter(AccessLevel.PACKAGE)
public class SecuPassDatabaseEntity {

    /**
     * The database assigns the id on insert, so it stays null until the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;

    /**
     * unique = true allows one row per user UUID, which is what lets findByUseruuid return an
     * Optional of a single row.
     */
    @Column(name = "USERUUID", nullable = false, unique = true)
    UUID useruuid;

    /**
     * The public key and encrypted key are LOBs with length 65535, while the IV and salt columns
     * set no length.
     */
    @Lob
    @Column(name = "PUBLICKEY", nullable = false, length = 65535)
    byte[] publicKey;

    @Column(name = "KEYPAIRGENERATIONALGORITHM", nullable = false)
    String keyPairGenerationAlgorithm;

    @Lob
    @Column(name = "ENCRYPTEDPRIVATEKEY", nullable = false, length = 65535)
    byte[] encryptedPrivateKey;

    @Column(name = "PRIVATEKEYENCRYPTIONINITIALIZATIONVECTOR", nullable = false)
    byte[] privateKeyEncryptionInitializationVector;

    @Column(name = "SALT", nullable = false)
    byte[] salt;

    /**
     * Takes every column from the registered SecuPass.
     */
    public SecuPassDatabaseEntity(final SecuPassRegistered secuPassRegistered) {
        final SecuPass secuPass = secuPassRegistered.getSecuPass();
        final EncryptedPrivateKey encryptedKey = secuPass.getEncryptedPrivateKey();
        // getId() gives the UUID that findByUseruuid later searches on.
        this.useruuid = secuPass.getSecutransferUserId().getId();
        this.publicKey = toBytes(secuPass.getPublicKey());
        this.keyPairGenerationAlgorithm = secuPass.getKeyPairGenerationAlgorithm();
        this.encryptedPrivateKey = toBytes(encryptedKey.getEncryptedKey());
        // The IV and salt come from the nested objects that EncryptedPrivateKey.from builds only
        // from non-empty lists without null elements.
        this.privateKeyEncryptionInitializationVector = toBytes(encryptedKey.getEncryption().getParameters().getInitializationVector());
        this.salt = toBytes(encryptedKey.getEncryption().getSymmetricKeyDerivation().getParameters().getSalt().getBytes());
    }

    /**
     * ArrayUtils.toPrimitive returns null for a null array and throws NullPointerException when
     * any element is null. The column itself is declared not nullable.
     */
    public void setEncryptedPrivateKey(final Byte[] encryptedPrivateKey) {
        this.encryptedPrivateKey = ArrayUtils.toPrimitive(encryptedPrivateKey);
    }

    public void setPrivateKeyEncryptionInitializationVector(final Byte[] privateKeyEncryptionInitializationVector) {
        this.privateKeyEncryptionInitializationVector = ArrayUtils.toPrimitive(privateKeyEncryptionInitializationVector);
    }

    public void setSalt(final Byte[] salt) {
        this.salt = ArrayUtils.toPrimitive(salt);
    }

    private static byte[] toBytes(final List<Byte> bytes) {
        // For example, the list [1, 2, 3] becomes byte[]{1, 2, 3}, while a null element throws
        // NullPointerException inside toPrimitive.
        return ArrayUtils.toPrimitive(bytes.toArray(new Byte[0]));
    }
}
