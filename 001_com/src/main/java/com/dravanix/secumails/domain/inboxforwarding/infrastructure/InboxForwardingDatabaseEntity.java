/*
 * JPA entity for one row of the INBOXFORWARDING table, storing an inbox owner's email address as a
 * plain string under a database-generated id.
 */
package com.dravanix.secumails.domain.inboxforwarding.infrastructure;

import com.dravanix.user.domain.user.model.SecutransferUserEmail;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * JPA needs a no-argument constructor; keeping it protected leaves the email constructor as the
 * only public way to build one.
 */
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@Table(name = "INBOXFORWARDING")
public class InboxForwardingDatabaseEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    long id;

    @Column(name = "INBOXOWNEREMAIL")
    String inboxOwnerEmail;

    /**
     * Only the validated email's string is stored, so reading a row back needs to validate it
     * again.
     */
    public InboxForwardingDatabaseEntity(SecutransferUserEmail inboxOwnerEmail) {
        this.inboxOwnerEmail = inboxOwnerEmail.getEmail();
    }
}
