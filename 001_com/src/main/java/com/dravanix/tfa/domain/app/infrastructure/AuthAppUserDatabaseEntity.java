package com.dravanix.tfa.domain.app.infrastructure;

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
import lombok.Setter;

/**
 * The authenticator app secret of one user, one row per user in TFAAUTHAPPUSER. JPA needs the
 * protected no-arg constructor.
 */
@Entity
@Table(name = "TFAAUTHAPPUSER")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
public class AuthAppUserDatabaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;

    @Column(name = "USERID", nullable = false, unique = true)
    UUID userId;

    /**
     * Unpadded Base32, as shown to the authenticator app.
     */
    @Setter
    @Column(name = "SECRET", nullable = false)
    String secret;

    /**
     * False until the user has confirmed the secret with a valid code.
     */
    @Setter
    @Column(name = "REGISTERED", nullable = false)
    boolean registered;

    AuthAppUserDatabaseEntity(final UUID userId, final String secret) {
        this.userId = userId;
        this.secret = secret;
        this.registered = false;
    }
}
