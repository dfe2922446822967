/*
 * Spring Data JPA repository for ProcessTicket entities, looked up by uuid or by owning user uuid.
 */
package com.dravanix.server.persistence.ticket;

import com.dravanix.model.IProcessTicket;
import com.dravanix.server.model.process.ProcessTicket;

import java.util.Collection;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface IProcessTicketRepository extends JpaRepository<ProcessTicket, Long> {
    IProcessTicket findByUuid(String uuid);

    Collection<IProcessTicket> findAllByUserUuid(String userUuid);

    /**
     * The fetch join loads pageList in the same query, so the returned entity's pages can be read
     * without a later lazy load.
     */
    @Query("SELECT pt FROM ProcessTicket pt LEFT JOIN FETCH pt.pageList WHERE pt.uuid = :uuid")
    ProcessTicket findByUuidWithPageList(@Param("uuid") String uuid);
}
