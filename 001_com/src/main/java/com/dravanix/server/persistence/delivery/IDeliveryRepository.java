/*
 * Reads and counts Delivery entities through Spring Data JPA: lookups, per-user and per-share
 * counts, statistics over a creation-date window, and paged searches that respect group access.
 * Most JPQL queries reach deliveries through the deliveries collection of a DeliveryShare, so a
 * delivery shows up there only when a share holds it. The native SQL counts are built by joining
 * string constants to a closing fragment, so each constant must stay open exactly where its suffix
 * closes it. The default methods either pick between two query variants or fix a parameter, and
 * then delegate to the Internal queries.
 */
package com.dravanix.server.persistence.delivery;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;
import com.dravanix.model.IShare;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.info.DeliveryInfoReportEntity;
import com.dravanix.server.model.Delivery;
import com.dravanix.server.model.DeliveryShare;
import com.dravanix.server.model.SubmitShare;

import jakarta.persistence.QueryHint;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

/**
 * Keyed by the numeric Long id, while most lookups below go through the separate uuid column.
 */
public interface IDeliveryRepository extends JpaRepository<Delivery, Long>
{
	/**
	 * The query is derived from the method name, so renaming the method changes what it checks.
	 */
	boolean existsByUuid(String uuid);
	
	/**
	 * Counts the recipient's deliveries with state at or below the given value, so a delivery in
	 * state 10 is counted for state 10.
	 */
	long countByRecipientUuidAndStateLessThanEqual(String recipientUuid, int state);
	
	/**
	 * Strictly below, so for state 10 a delivery in state 10 is not counted; the hint lets
	 * Hibernate keep the result in its query cache when that cache is enabled.
	 */
	@QueryHints(value = { @QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true") })
	long countByRecipientUuidAndStateLessThan(String recipientUuid, int state);

	/**
	 * Null when no delivery has the uuid.
	 */
	@QueryHints(value = { @QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true") })
	IDelivery findByUuid(String uuid);
	
	/**
	 * First limits the result to one row, so a message delivered several times to the same
	 * recipient still yields a single delivery.
	 */
	@QueryHints(value = { @QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true") })
	IDelivery findFirstByMessageUuidAndRecipient(String messageUuid, IRecipient recipient);

	List<IDelivery> findAllBySender(ISender sender);
	List<IDelivery> findAllByRecipientAddress(String recipientAddress);
	
	/**
	 * Counts only the share's deliveries that have a recipient, so the recipient-less delivery
	 * found by findByDeliveryShareUuidAndSender is left out.
	 */
	@Query("select count(dlv.id) from DeliveryShare share inner join share.deliveries as dlv where share.uuid = :deliveryShareUuid and dlv.recipient is not null")
	@QueryHints(value = { @QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true") })
	long countByDeliveryShareUuidAndRecipientNotNull(@Param("deliveryShareUuid") String deliveryShareUuid);
	
	/**
	 * Matches the state exactly, unlike the threshold counts elsewhere in this repository.
	 */
	@Query("select count(dlv.id) from DeliveryShare share inner join share.deliveries as dlv where share.uuid = :deliveryShareUuid and dlv.state = :deliveryState")
	@QueryHints(value = { @QueryHint(name = org.hibernate.annotations.QueryHints.CACHEABLE, value = "true") })
	long countByDeliveryShareUuidAndState(@Param("deliveryShareUuid") String deliveryShareUuid, @Param("deliveryState") int deliveryState);

	/**
	 * Only the subject is lowercased, so the pattern must be lowercase to match subjects
	 * regardless of case, while the username is compared without lowercasing. The condition on
	 * recipient.address drops rows without a recipient, so that left join acts as an inner join.
	 */
	@Query("select count(dlv.id) from Delivery dlv left join dlv.recipient recipient left join dlv.sender sender left join dlv.message message where recipient.address = :email and dlv.state <= :state and ((lower(message.subject) like %:pattern%) or (sender.username like %:pattern%))")
	long countByEmailSearchPatternAndStateLessThanEqual(@Param("pattern") String pattern, @Param("email") String email, @Param("state") int state);
	
	/**
	 * Both date bounds are inclusive. TYPE compares the exact entity type, so a subclass instance
	 * does not match when its parent class is passed as shareType.
	 */
	@Query("select coalesce(count(delivery), 0) from DeliveryShare as share inner join share.deliveries as delivery inner join delivery.recipient as recipient where delivery.state >= 10 and recipient.uuid = :userUuid and delivery.createdDate between :startDate and :endDate and type(share) = :shareType")
	BigInteger countByRecipientUuidAndInGivenTimeframeAndShareType(@Param("userUuid") String userUuid, @Param("startDate") long startDate, @Param("endDate") long endDate, @Param("shareType") Class<? extends IShare> shareType);
	
	/**
	 * Fixes shareType to SubmitShare so callers need not pass a class literal.
	 */
	default BigInteger countByRecipientUuidAndInGivenTimeframeAndSubmitShare(String recipientUuid, long startDate, long endDate) 
	{
		return countByRecipientUuidAndInGivenTimeframeAndShareType(recipientUuid, startDate, endDate, SubmitShare.class);
	}
	
	default BigInteger countByRecipientUuidAndInGivenTimeframeAndDeliveryShare(String recipientUuid, long startDate, long endDate)
	{
		return countByRecipientUuidAndInGivenTimeframeAndShareType(recipientUuid, startDate, endDate, DeliveryShare.class);
	}

	/**
	 * Counts deliveries the user sent within the inclusive window through shares of exactly type
	 * DeliveryShare, skipping those without a recipient; unlike the recipient counts, no state
	 * threshold applies.
	 */
	@Query("select coalesce(count(delivery), 0) from DeliveryShare as share inner join share.deliveries as delivery inner join delivery.sender as sender where delivery.createdDate between :startDate and :endDate and type(share) = DeliveryShare and sender.uuid = :userUuid and delivery.recipient is not null")
	BigInteger countBySenderUuidAndInGivenTimeframe(@Param("userUuid") String senderUuid, @Param("startDate") long startDate, @Param("endDate") long endDate);

	/**
	 * Placed after a literal 10 to form the condition 10<=STATE; the trailing space lets further
	 * conditions follow.
	 */
	String LESS_EQUAL_STATE = "<=STATE ";
	/**
	 * Opens a derived table over DELIVERY with inclusive timestamp bounds and a state of at least
	 * 10, and leaves it open so callers can add conditions before ') AS T'. With
	 * AND_SECURITY_LEVEL the inner query ends '... and 10<=STATE  and :securityLevel=SECURITYLEVEL
	 * ) AS T'.
	 */
	String COUNT_BY_TIMEFRAME = "select coalesce(count(UUID), 0) from (select UUID from DELIVERY where :startTimestamp<=CREATEDDATE and :endTimestamp>=CREATEDDATE and 10" + LESS_EQUAL_STATE;

	/**
	 * The leading and trailing spaces let it sit between any two fragments.
	 */
	String AND_SECURITY_LEVEL = " and :securityLevel=SECURITYLEVEL ";
	
	/**
	 * Counts deliveries created between the two timestamps that have a state of at least 10 and
	 * exactly the given security level.
	 */
	@Query(value = COUNT_BY_TIMEFRAME + AND_SECURITY_LEVEL + ") AS T", nativeQuery = true)
	BigInteger countByTimeframeAndSecurityLevelAndMinimumStateNotifySentAndNoAudit(@Param("startTimestamp") long startTimestamp, @Param("endTimestamp") long endTimestamp, @Param("securityLevel") int securityLevel);

	@Query(value = COUNT_BY_TIMEFRAME + ") AS T", nativeQuery = true)
	BigInteger countByTimeframeAndMinimumStateNotifySentAndNoAudit(@Param("startTimestamp") long startTimestamp, @Param("endTimestamp") long endTimestamp);

	/**
	 * Starts a derived table of download tickets in the inclusive window with a state of at least
	 * 30; each caller closes it and joins NODE on SENDER_ID.
	 */
	String COUNT_NUMBER_OF_DELIVERY_DOWNLOADS = "select coalesce(count(dlt.UUID), 0) from (select UUID, SENDER_ID from DOWNLOADTICKET where :startTimestamp<=CREATEDDATE and :endTimestamp>=CREATEDDATE and 30<=STATE";

	/**
	 * Counts only tickets whose SENDER_ID points at a NODE row with a NODETYPE other than 3; the
	 * inner join drops tickets that have no such node.
	 */
	@Query(value = COUNT_NUMBER_OF_DELIVERY_DOWNLOADS + ") as dlt inner join (select ID from NODE where 3!=NODETYPE) as nd on dlt.SENDER_ID=nd.ID", nativeQuery = true)
	BigInteger countDeliveryDownloadsByTimeframeAndNoAudit(@Param("startTimestamp") long startTimestamp, @Param("endTimestamp") long endTimestamp);

	/**
	 * Also requires the node's security level to equal the parameter, and that level is read from
	 * NODE rather than DELIVERY.
	 */
	@Query(value = COUNT_NUMBER_OF_DELIVERY_DOWNLOADS + ") as dlt inner join (select ID from NODE where 3!=NODETYPE and :securityLevel=SECURITYLEVEL ) as nd on dlt.SENDER_ID=nd.ID", nativeQuery = true)
	BigInteger countDeliveryDownloadsByTimeframeAndSecurityLevelAndNoAudit(@Param("startTimestamp") long startTimestamp, @Param("endTimestamp") long endTimestamp, @Param("securityLevel") int securityLevel);

	/**
	 * Unlike COUNT_BY_TIMEFRAME this requires a state of exactly 10. Counting distinct
	 * RECIPIENT_ID counts a recipient with several deliveries once, and null recipient ids are not
	 * counted.
	 */
	String COUNT_DISTINCT_DELIVERY_RECIPIENTS_BY_TIMEFRAME = "select coalesce(count(distinct RECIPIENT_ID), 0) from (select RECIPIENT_ID from DELIVERY where :startTimestamp<=CREATEDDATE and :endTimestamp>=CREATEDDATE and 10=STATE ";

	@Query(value = COUNT_DISTINCT_DELIVERY_RECIPIENTS_BY_TIMEFRAME + ") AS T", nativeQuery = true)
	BigInteger countDistinctDeliveryRecipientsByTimeframeAndNoAudit(@Param("startTimestamp") long startTimestamp, @Param("endTimestamp") long endTimestamp);

	@Query(value = COUNT_DISTINCT_DELIVERY_RECIPIENTS_BY_TIMEFRAME + AND_SECURITY_LEVEL + ") AS T", nativeQuery = true)
	BigInteger countDistinctDeliveryRecipientsByTimeframeAndSecurityLevelAndNoAudit(@Param("startTimestamp") long startTimestamp, @Param("endTimestamp") long endTimestamp, @Param("securityLevel") int securityLevel);

	/**
	 * Counts distinct CREATEDBY values among deliveries with a state of at least 10, so each
	 * creator counts once however many deliveries they made.
	 */
	String COUNT_DISTINCT_DELIVERY_SENDERS_BY_TIMEFRAME = "select coalesce(count(distinct CREATEDBY), 0) from (select CREATEDBY from DELIVERY where :startTimestamp<=CREATEDDATE and :endTimestamp>=CREATEDDATE and 10" + LESS_EQUAL_STATE;

	@Query(value = COUNT_DISTINCT_DELIVERY_SENDERS_BY_TIMEFRAME + ") AS T", nativeQuery = true)
	BigInteger countDistinctDeliverySendersByTimeframeAndNoAudit(@Param("startTimestamp") long startTimestamp, @Param("endTimestamp") long endTimestamp);

	@Query(value = COUNT_DISTINCT_DELIVERY_SENDERS_BY_TIMEFRAME + AND_SECURITY_LEVEL + ") AS T", nativeQuery = true)
	BigInteger countDistinctDeliverySendersByTimeframeAndSecurityLevelAndNoAudit(@Param("startTimestamp") long startTimestamp, @Param("endTimestamp") long endTimestamp, @Param("securityLevel") int securityLevel);

	/**
	 * Counts deliveries in shares of exactly type DeliveryShare where the user is the recipient
	 * and the state is at least 10. The next two queries change the share type or switch from the
	 * recipient side to the sender side.
	 */
	@Query("select coalesce(count(d), 0) from DeliveryShare as ds inner join ds.deliveries as d inner join d.recipient recipient where d.state >= 10 and TYPE(ds) = DeliveryShare and recipient.uuid = :userUuid")
	BigInteger countReceivedDeliveriesByUserUuid(@Param("userUuid") String userUuid);
	
	@Query("select coalesce(count(d), 0) from DeliveryShare as ds inner join ds.deliveries as d inner join d.recipient recipient where d.state >= 10 and TYPE(ds) = SubmitShare and recipient.uuid = :userUuid")
	BigInteger countReceivedSubmitDeliveriesByUserUuid(@Param("userUuid") String userUuid);
	
	@Query("select coalesce(count(d), 0) from DeliveryShare as ds inner join ds.deliveries as d inner join d.sender sender where d.state >= 10 and TYPE(ds) = DeliveryShare and sender.uuid = :userUuid")
	BigInteger countSentDeliveriesByUserUuid(@Param("userUuid") String userUuid);

	/**
	 * Joins deliveries in the window with a state of at least 10 through NODE_DELIVERY to nodes
	 * with NODETYPE 5. The count is not distinct, so a delivery linked to two such nodes is
	 * counted twice.
	 */
	@Query(value = "select count(dlv.ID) from (select ID from DELIVERY where :startTimestamp<=CREATEDDATE and :endTimestamp>=CREATEDDATE and 10<=STATE) as dlv inner join (select NODE_ID, DELIVERIES_ID from NODE_DELIVERY ) as ndlv on dlv.ID=ndlv.DELIVERIES_ID inner join (select ID from NODE where 5=NODETYPE) as ss on ndlv.NODE_ID=ss.ID", nativeQuery = true)
	BigInteger countSubmitDeliveriesByTimeframeAndNoAudit(@Param("startTimestamp") long startTimestamp, @Param("endTimestamp") long endTimestamp);

	/**
	 * Returns only the level column, or null when no delivery has the uuid.
	 */
	@Query("select delivery.securityLevel from Delivery delivery where delivery.uuid = :deliveryUuid")
	Integer findSecurityLevelByUuid(@Param("deliveryUuid") String deliveryUuid);
	
	/**
	 * The with clause limits the joined deliveries to the given sender, and recipient is null
	 * selects that sender's recipient-less delivery of the share. More than one match makes this
	 * single-result call fail.
	 */
	@Query("select dlv from DeliveryShare share inner join share.deliveries dlv with dlv.sender = :sender where share.uuid = :deliveryShareUuid and dlv.recipient is null")
	IDelivery findByDeliveryShareUuidAndSender(@Param("deliveryShareUuid") String deliveryShareUuid, @Param("sender") ISender sender);

	/**
	 * Returns every delivery of the share addressed to the recipient, in no defined order.
	 */
	@Query("select dlv from DeliveryShare share inner join share.deliveries dlv  with dlv.recipient = :recipient where share.uuid = :deliveryShareUuid")
	List<IDelivery> findAllByDeliveryShareUuidAndRecipient(@Param("deliveryShareUuid") String deliveryShareUuid, @Param("recipient") IRecipient recipient);

	/**
	 * Takes the first row of the list query, so several matches give a delivery instead of a
	 * failure. No ordering is applied, so which delivery comes back is unspecified; null means no
	 * match.
	 */
	default IDelivery findByDeliveryShareUuidAndRecipient(String deliveryShareUuid, IRecipient recipient) {
		return findAllByDeliveryShareUuidAndRecipient(deliveryShareUuid, recipient).stream().findFirst().orElse(null);
	}
	
	/**
	 * The condition on downloadTicket.uuid makes the left join act as an inner join, so a ticket
	 * uuid that matches no delivery yields null.
	 */
	@Query("select dlv from Delivery dlv left join DownloadTicket downloadTicket on downloadTicket.deliveryUuid = dlv.uuid where downloadTicket.uuid = :downloadTicketUuid")
	IDelivery findByDownloadTicketUuid(@Param("downloadTicketUuid") String downloadTicketUuid);

	/**
	 * Binds :userUuid, so a delivery where the logged-in user is on either side passes whatever
	 * groups are involved.
	 */
	String IS_LOGGED_IN_USER = "recipient.uuid = :userUuid or sender.uuid = :userUuid";
	/**
	 * True when the recipient or the sender is a member of at least one group in :includedGroups.
	 */
	String INCLUDED_GROUPS = "(exists (from UserGroup g where g in :includedGroups and (g in elements(recipient.groups) or g in elements(sender.groups))))";
	/**
	 * True when neither the recipient nor the sender belongs to any group in :excludedGroups.
	 */
	String EXCLUDED_GROUPS = "(not exists (from UserGroup g where g in :excludedGroups and (g in elements(recipient.groups) or g in elements(sender.groups))))";

	/**
	 * An empty restricted set would make INCLUDED_GROUPS false for every row and hide all
	 * deliveries except the user's own, so in that case the query runs without the included-groups
	 * condition. Example: with no restricted groups and excluded group A, the result is the user's
	 * own deliveries plus those where no party is in A.
	 */
	default Slice<IDelivery> findAllByCreatedDateBetweenAndRecipientIsNotNull(long startDate, long endDate, Set<IUserGroup> noAccessOnGroups, Set<IUserGroup> restrictedAccessOnGroups, String loggedInUserUuid, Pageable pageable) {
		return restrictedAccessOnGroups.isEmpty() ?
				findAllByCreatedDateBetweenAndRecipientIsNotNullExcludedGroupsInternal(startDate, endDate, loggedInUserUuid, noAccessOnGroups, pageable) :
				findAllByCreatedDateBetweenAndRecipientIsNotNullExcludedGroupsAndIncludedGroupsInternal(startDate, endDate, loggedInUserUuid, noAccessOnGroups, restrictedAccessOnGroups, pageable);
	}

	/**
	 * Both creation-date bounds are inclusive. The left joins keep deliveries with a missing
	 * sender or recipient until a later condition removes them.
	 */
	String SELECT_WHERE_CREATED_BETWEEN = "select dlv from DeliveryShare as share inner join share.deliveries as dlv  left join dlv.recipient recipient left join dlv.sender sender where :startDate <= dlv.createdDate and :endDate >= dlv.createdDate";
	
	/**
	 * A Slice does not issue a count query, and ordering by id keeps page boundaries stable from
	 * one request to the next.
	 */
	@Query(SELECT_WHERE_CREATED_BETWEEN + " and dlv.recipient is not null and ("+ IS_LOGGED_IN_USER + " or " + EXCLUDED_GROUPS + ")" + " order by dlv.id")
	Slice<IDelivery> findAllByCreatedDateBetweenAndRecipientIsNotNullExcludedGroupsInternal(@Param("startDate") long startDate, @Param("endDate") long endDate, @Param("userUuid") String userUuid, @Param("excludedGroups") Set<IUserGroup> excludedGroups, Pageable pageable);
	
	/**
	 * AND binds tighter than OR, so the condition reads: the user's own delivery, or one where no
	 * party is in an excluded group and some party is in an included group.
	 */
	@Query(SELECT_WHERE_CREATED_BETWEEN + " and dlv.recipient is not null and ("+ IS_LOGGED_IN_USER + " or " + EXCLUDED_GROUPS + " and " + INCLUDED_GROUPS + ")" + " order by dlv.id")
	Slice<IDelivery> findAllByCreatedDateBetweenAndRecipientIsNotNullExcludedGroupsAndIncludedGroupsInternal(@Param("startDate") long startDate, @Param("endDate") long endDate, @Param("userUuid") String userUuid, @Param("excludedGroups") Set<IUserGroup> excludedGroups, @Param("includedGroups") Set<IUserGroup> includedGroups, Pageable pageable);

	/**
	 * Uses the same dispatch on the restricted set as
	 * findAllByCreatedDateBetweenAndRecipientIsNotNull, plus an address substring filter on either
	 * side.
	 */
	default Slice<IDelivery> findAllByCreatedDateBetweenAndAnyAddressContains(long startDate, long endDate, String addressPart, Set<IUserGroup> noAccessOnGroups, Set<IUserGroup> restrictedAccessOnGroups, String loggedInUserUuid, Pageable pageable) {
		return restrictedAccessOnGroups.isEmpty() ?
				findAllByCreatedDateBetweenAndAnyAddressContainsExcludedGroupsInternal(startDate, endDate, addressPart, loggedInUserUuid, noAccessOnGroups, pageable) :
				findAllByCreatedDateBetweenAndAnyAddressContainsExcludedGroupsAndIncludedGroupsInternal(startDate, endDate, addressPart, loggedInUserUuid, noAccessOnGroups, restrictedAccessOnGroups, pageable);
	}

	/**
	 * Spring Data wraps :address in % wildcards, so any sender or recipient address containing it
	 * matches. Unlike the query above, deliveries without a recipient can still match through the
	 * sender address.
	 */
	@Query(SELECT_WHERE_CREATED_BETWEEN + " and (sender.address like %:address% or recipient.address like %:address%)" + " and ("+ IS_LOGGED_IN_USER + " or " + EXCLUDED_GROUPS + ")" + " order by dlv.id")
	Slice<IDelivery> findAllByCreatedDateBetweenAndAnyAddressContainsExcludedGroupsInternal(@Param("startDate") long startDate, @Param("endDate") long endDate, @Param("address") String address, @Param("userUuid") String userUuid, @Param("excludedGroups") Set<IUserGroup> excludedGroups, Pageable pageable);
	
	@Query(SELECT_WHERE_CREATED_BETWEEN + " and (sender.address like %:address% or recipient.address like %:address%)" + " and ("+ IS_LOGGED_IN_USER + " or " + EXCLUDED_GROUPS + " and " + INCLUDED_GROUPS + ")" + " order by dlv.id")
	Slice<IDelivery> findAllByCreatedDateBetweenAndAnyAddressContainsExcludedGroupsAndIncludedGroupsInternal(@Param("startDate") long startDate, @Param("endDate") long endDate, @Param("address") String address, @Param("userUuid") String userUuid, @Param("excludedGroups") Set<IUserGroup> excludedGroups, @Param("includedGroups") Set<IUserGroup> includedGroups, Pageable pageable);
	
	/**
	 * Returns the deliveries of the share whose id equals the file node's shareId, with duplicates
	 * removed.
	 */
	@Query("select distinct share.deliveries from DeliveryShare share inner join FileNode fileNode on share.id = fileNode.shareId where fileNode = :file")
	List<IDelivery> findAllByFileNodeDelivery(@Param("file") IFileNode file);
	
	/**
	 * Selects the recipient's deliveries in state 0 that are held by shares with security level
	 * 10; the recipient.uuid condition drops rows without a recipient.
	 */
	@Query("select dlv from DeliveryShare share inner join share.deliveries dlv left join dlv.recipient recipient where dlv.state = 0 and recipient.uuid = :recipientUuid and share.securityLevel = 10")
	List<IDelivery> findAllByRecipientUuidAndStateNewAndLevelTwoShare(@Param("recipientUuid") String recipientUuid);
	
	/**
	 * A delivery with a state below 45 qualifies when its sender matches and an access descriptor
	 * with a null access key exists for either its message or a file node of a share holding it.
	 * The repeated accessibleUuid condition in the first subquery drops messages that have no
	 * access descriptor at all.
	 */
	@Query("" +
		"select dlv from Delivery dlv where dlv.state < 45 and (" +
			"dlv.id in (select dlv.id from Delivery dlv left join dlv.message message left join AccessDescriptor accessDescriptor on accessDescriptor.accessibleUuid = message.uuid left join dlv.sender sender where sender.uuid = :senderUuid and accessDescriptor.accessKey is null and accessDescriptor.accessibleUuid = message.uuid) " +
			"or " +
			"dlv.id in (select dlv.id from AccessDescriptor as accessDescriptor left join FileNode as fileNode on accessDescriptor.accessibleUuid = fileNode.uuid left join DeliveryShare as share on fileNode.shareId = share.id inner join share.deliveries dlv left join dlv.sender sender where sender.uuid = :senderUuid and accessDescriptor.accessKey is null)" +
		")")
	List<IDelivery> findAllBySenderUuidAndPendingRedistributableEncrypted(@Param("senderUuid") String senderUuid);

	/**
	 * Matches the type exactly, so deliveries of SubmitShare shares are excluded.
	 */
	@Query("select dlv from DeliveryShare share inner join share.deliveries dlv where dlv.recipient = :recipient and type(share) = DeliveryShare")
	List<IDelivery> findAllByRecipientAndDeliveryShareType(@Param("recipient") IRecipient recipient);

	@Query("select dlv from DeliveryShare share inner join share.deliveries as dlv where share.uuid = :deliveryShareUuid")
	List<IDelivery> findAllByDeliveryShare(@Param("deliveryShareUuid") String deliveryShareUuid);

	/**
	 * Builds one report row per share and delivery pair. Each row holds the share's total file
	 * content length (0 when it has no files), the delivery, the share, the count of the
	 * delivery's download tickets with a state of at least 30, and the latest commitDate among
	 * those tickets, which is null when there are none.
	 */
	@Query("SELECT new com.dravanix.server.info.DeliveryInfoReportEntity((select coalesce(sum(fileNode.contentLength), 0) from FileNode fileNode  where fileNode.shareId = ds.id), d, ds, (SELECT COUNT(dt.id) FROM DownloadTicket dt WHERE dt.deliveryUuid = d.uuid AND dt.state >= 30), (SELECT MAX(dt.commitDate) FROM DownloadTicket dt WHERE dt.deliveryUuid = d.uuid AND dt.state >= 30)) FROM DeliveryShare ds INNER JOIN ds.deliveries d  WHERE d in :deliveries")
	List<DeliveryInfoReportEntity> findDeliveryInfoReportEntitiesByDeliveryList(@Param("deliveries") List<IDelivery> deliveries);


}
