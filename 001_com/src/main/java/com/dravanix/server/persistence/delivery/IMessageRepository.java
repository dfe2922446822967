/*
 * Finds Message entities by uuid or by access descriptor, and pages through the messages delivered
 * to a recipient at security level 30 or above. The default method takes the paged id-and-uuid
 * projection and returns only the uuids.
 */
package com.dravanix.server.persistence.delivery;

import com.dravanix.model.IMessage;
import com.dravanix.server.model.Message;
import com.dravanix.server.persistence.IdAndUuid;

import jakarta.persistence.QueryHint;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface IMessageRepository extends JpaRepository<Message, Long>
{
	IMessage findByUuid(String uuid);
	/** Predicate: {@code message.accessDescriptors.contains(accessDescriptorUuid)} */
	@Query("select message from Message message left join AccessDescriptor accessDescriptor on accessDescriptor.accessibleUuid = message.uuid where accessDescriptor.uuid = :accessDescriptorUuid")
	@QueryHints(value = { @QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true") })
	IMessage findByAccessDescriptorUuid(@Param("accessDescriptorUuid") String accessDescriptorUuid);
	
	/**
	 * Distinct removes duplicates when a message has several matching deliveries. The
	 * recipient.uuid condition makes the left joins act as inner joins, and pageable limits the
	 * rows returned.
	 */
	@Query("select distinct new com.dravanix.server.persistence.IdAndUuid(message.id,message.uuid) from Message as message left join Delivery delivery on delivery.message.id = message.id left join delivery.recipient as recipient where delivery.securityLevel >= 30 and recipient.uuid = :recipientUuid")
	List<IdAndUuid> findIdsAndUuidsOfEncryptedMessagesForRecipient(@Param("recipientUuid") String recipientUuid, Pageable pageable);

	/**
	 * Keeps the paged query's order and returns an empty list when nothing matches.
	 */
	default List<String> findUuidsOfEncryptedMessagesForRecipient(String recipientUuid, Pageable pageable) {
		return findIdsAndUuidsOfEncryptedMessagesForRecipient(recipientUuid, pageable)
				.stream()
				.map(IdAndUuid::getUuid)
				.collect(Collectors.toList());
	}
}
