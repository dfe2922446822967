/*
 * Spring Data JPA repository for SecuFormSubmissionAuthTicket rows, deleted in bulk by sender uuid
 * and found by authentication key.
 */
package com.dravanix.server.persistence.ticket;

import com.dravanix.server.model.process.SecuFormSubmissionAuthTicket;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ISecuFormSubmissionAuthTicketRepository extends JpaRepository<SecuFormSubmissionAuthTicket, Long> {
    /**
     * The userUuid argument is matched against senderUuid, and the bulk delete returns the number
     * of rows removed.
     */
    @Modifying
    @Query("delete from SecuFormSubmissionAuthTicket ticket where ticket.senderUuid = :senderUuid")
    int deleteByUserUuid(@Param("senderUuid") String userUuid);

    Optional<SecuFormSubmissionAuthTicket> findByAuthenticationKey(String authenticationKey);
}
