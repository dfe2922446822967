package com.dravanix.e2ee.domain.files.infrastructure;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * The key of one end-to-end encrypted file, encrypted for the SecuPass of one user. A row in
 * USERFILEENCRYPTEDKEY; JPA needs the protected no-arg constructor.
 */
@Entity
@Table(name = "USERFILEENCRYPTEDKEY")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
public class UserFileEncryptedKeyDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;

    @Column(name = "USERID", nullable = false)
    UUID userId;

    @Column(name = "FILEID", nullable = false)
    UUID fileId;

    @Column(name = "ENCRYPTEDKEY", nullable = false)
    byte[] encryptedKey;
}
