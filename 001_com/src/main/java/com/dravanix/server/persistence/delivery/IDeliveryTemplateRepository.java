/*
 * Looks up the delivery template of the share whose uuid equals an upload ticket's target folder
 * uuid.
 */
package com.dravanix.server.persistence.delivery;

import com.dravanix.model.IDeliveryTemplate;
import com.dravanix.server.model.DeliveryTemplate;

import jakarta.persistence.QueryHint;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface IDeliveryTemplateRepository extends JpaRepository<DeliveryTemplate, Long>{

	/**
	 * Null when no ticket has the uuid; the hint lets Hibernate's query cache reuse the result.
	 */
	@Query("select s.deliveryTemplate from UploadTicket u left join DeliveryShare s on s.uuid = u.targetFolderUuid where u.uuid = :uploadTicketUuid")
	@QueryHints(value = { @QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true") })
	IDeliveryTemplate findByUploadTicketUuid(@Param("uploadTicketUuid") String uploadTicketUuid);
	
}
