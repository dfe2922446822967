/*
 * Spring Data JPA repository for AuthenticationTicket rows. A bulk JPQL delete clears a user's
 * tickets, and a derived query finds a ticket by its authentication key.
 */
package com.dravanix.server.persistence.ticket;

import com.dravanix.model.IAuthenticationTicket;
import com.dravanix.server.model.process.AuthenticationTicket;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/** Repository for AuthenticationTickets */
public interface IAuthenticationTicketRepository extends JpaRepository<AuthenticationTicket, Long> {
    @Modifying 
    @Query("delete from AuthenticationTicket ticket where ticket.userUuid = :userUuid")
    int deleteByUserUuid(@Param("userUuid") String userUuid);
    /**
     * Derived from the authenticationKey property, whatever the parameter is named; returns null
     * when no ticket matches.
     */
    IAuthenticationTicket findByAuthenticationKey(String ticketKey);
}
