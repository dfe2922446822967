/*
 * Spring Data JPA repository for DeliveryShare entities, mixing queries derived from method names
 * with explicit JPQL. The string constants are fragments joined at compile time into the count
 * queries, so each fragment keeps the leading or trailing spaces that let the next one attach.
 * Most queries go from a share through its deliveries to the recipient, message or sender. They
 * filter by creator, share state, an inclusive upper bound on delivery state and an optional text
 * pattern. Several are marked cacheable for Hibernate's query cache.
 */
package com.dravanix.server.persistence.node;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.server.model.DeliveryShare;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface IDeliveryShareRepository extends JpaRepository<DeliveryShare, Long> {
    /**
     * Counts each share once even when the join yields a row per delivery: a share with three
     * deliveries that have recipients gives three rows but adds one. The recipient test in the
     * where clause drops the null rows of the left join, so shares without such a delivery are not
     * counted.
     */
    String COUNT_BY_CREATED_BY_AND_PERSISTED = "select count(distinct share.id) from DeliveryShare as share " +
            "left join share.deliveries as dlv " +
            "where share.createdBy = :createdBy and share.state > 20 and " +
            "dlv.recipient is not null  and " +
            "type(share) <> SubmitShare ";
    /**
     * Same count as above, but also binds recipient and message aliases so appended search
     * fragments can refer to message.subject and recipient.address.
     */
    String COUNT_BY_CREATED_BY_AND_PERSISTED_JOINED = "select count(distinct share.id) from DeliveryShare as share " +
            "left join share.deliveries as dlv " +
            "left join dlv.recipient as recipient " +
            "left join dlv.message as message " +
            "where share.createdBy = :createdBy and share.state > 20 and " +
            "dlv.recipient is not null  and " +
            "type(share) <> SubmitShare ";

    /**
     * The bound is inclusive: with deliveryState 10, deliveries in state 10 still match. It needs
     * a delivery alias named dlv in the query it is appended to.
     */
    String AND_BY_STATE_LESS_THAN = " and (dlv.state <= :deliveryState) ";
    String AND_NO_SUBMITSHARE = " and type(share) <> SubmitShare ";

    /**
     * Between includes both bounds, so shares created exactly at from or at to are counted.
     */
    int countBySecurityLevelAndCreatedDateIsBetween(int securityLevel, long from, long to);

    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    IDeliveryShare findByUuid(String shareUuid);

    List<IDeliveryShare> findAllByUuidInAndCreatedBy(List<String> shareUuidList, String createdBy);

    /**
     * Returns null when nothing matches, and also when the uuid exists but was created by someone
     * else.
     */
    IDeliveryShare findByUuidAndCreatedBy(String shareUuid, String createdBy);

    IDeliveryShare findByDeliveryTemplateMessageUuid(String messageUuid);

    /**
     * Containing on a collection property tests membership, giving the share whose deliveries
     * include the given delivery.
     */
    IDeliveryShare findByDeliveriesContaining(IDelivery delivery);

    IDeliveryShare findByDeliveryTemplateUuid(String uuid);

    List<IDeliveryShare> findAllByCreatedBy(String username);

    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    List<IDeliveryShare> findAllByState(int state);

    /**
     * Computes the accumulated storage space that has been used by the file nodes of delivery shares.
     *
     * @return the accumulated storage space that has been used by the file nodes of delivery shares.
     */
    @Query("select coalesce(sum(fileNode.contentLength), 0) from DeliveryShare share " +
            "inner join FileNode fileNode on fileNode.shareId=share.id")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    long sumContentLength();

    /**
     * Unlike the constant-based counts, it joins no deliveries, so shares without any delivery are
     * counted too.
     */
    @Query(value = "select coalesce(count(distinct share.id), 0) from DeliveryShare share " +
            "where share.createdBy = :createdBy and share.state > 20" + AND_NO_SUBMITSHARE)
    int countByCreatedByAndPersistedAndNoSubmitShare(@Param("createdBy") String createdBy);

    /**
     * Counts shares with at least one delivery at or below deliveryState; with 10, a share whose
     * deliveries are in states 10 and 30 is counted once.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    @Query(value = COUNT_BY_CREATED_BY_AND_PERSISTED + AND_BY_STATE_LESS_THAN)
    int countByCreatedByAndDeliveryStateAndPersistedAndNoSubmitShare(@Param("createdBy") String user,
                                                                     @Param("deliveryState") int deliveryState);

    /**
     * Only the columns are lowercased, so the caller must pass a lowercase pattern for the match
     * to ignore case; Spring wraps the bound value in % on both sides.
     */
    @Query(value = COUNT_BY_CREATED_BY_AND_PERSISTED_JOINED + AND_BY_STATE_LESS_THAN + "and (lower(message.subject) like %:pattern% or lower(recipient.address) like %:pattern%)")
    int countBySearchPatternAndCreatedByAndDeliveryStateAndPersistedAndNoSubmitShare(
            @Param("pattern") String pattern, @Param("createdBy") String createdBy,
            @Param("deliveryState") int deliveryState);

    /**
     * Same search as the method above, without the delivery-state bound.
     */
    @Query(value = COUNT_BY_CREATED_BY_AND_PERSISTED_JOINED + "and (lower(message.subject) like %:pattern% or lower(recipient.address) like %:pattern%)")
    int countBySearchPatternAndCreatedByAndPersistedAndNoSubmitShare(@Param("pattern") String pattern, @Param("createdBy") String createdBy);

    /**
     * type(s) = DeliveryShare matches the exact class only, so subclasses are left out; the inner
     * join on owner also drops shares without an owner.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    @Query("select coalesce(count(distinct s.id), 0) from DeliveryShare as s " +
            "left join s.deliveries as d " +
            "inner join s.owner as owner " +
            "where s.createdBy = :userUuid and owner.state = 30 and " +
            "type(s) = DeliveryShare and s.state > 20 and " + // Just deliveries no submit shares,
            "(d.state <= 10) and " +
            "d.recipient is not null") // and have a recipient
    int countByOwnerUserUuidAndStateMaximumNotifySent(@Param("userUuid") String userUuid);

    /**
     * Only the delivery row with the given uuid passes the filter, so the share appears once; no
     * match yields null.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    @Query("select share from DeliveryShare as share left join share.deliveries as delivery where delivery.uuid=:deliveryUuid")
    IDeliveryShare findByDeliveryUuid(@Param("deliveryUuid") String deliveryUuid);

    /**
     * Distinct removes the repeated share rows that several matching deliveries would produce,
     * before paging is applied.
     */
    @Query("select distinct share from DeliveryShare as share" +
            " left join share.deliveries as dlv" +
            " left join dlv.recipient as recipient" +
            " where recipient.address = :recipientAddress and dlv.state <= :deliveryState and share.state = :deliveryShareState")
    List<IDeliveryShare> findAllByRecipientAddressAndDeliveryStateAndDeliveryShareState(@Param("recipientAddress") String recipientAddress,
                                                                                        @Param("deliveryState") int deliveryState,
                                                                                        @Param("deliveryShareState") int deliveryShareState, Pageable pageable);

    /**
     * A null or empty searchTerm turns the text filter off. sender.username is compared as given,
     * while subject and sender address are lowercased. The inner joins drop deliveries without a
     * message or a sender.
     */
    @Query("select distinct share from DeliveryShare as share" +
            " left join share.deliveries as dlv" +
            " left join dlv.recipient as recipient" +
            " inner join dlv.message as message" +
            " inner join dlv.sender as sender" +
            " where dlv.state <= :deliveryState and share.state != 26 and recipient.address = :recipientAddress" +
            " and (:searchTerm is null or :searchTerm = '' or sender.username like %:searchTerm% or lower(message.subject) like %:searchTerm%" +
            " or lower(sender.address) like %:searchTerm%)")
    Page<IDeliveryShare> findAllByAtLeastDeliveryStateAndRecipientAddressAndFilterBySearchTermInRecipientOrSubject(@Param("deliveryState") int deliveryState,
                                                                                                                   @Param("recipientAddress") String recipientAddress,
                                                                                                                   @Param("searchTerm") String searchTerm,
                                                                                                                   Pageable pageable);

    /**
     * A null deliveryState skips the delivery-state bound, which is why it is an Integer; a null
     * or empty searchTerm skips the text filter.
     */
    @Query("select distinct share from DeliveryShare share left join share.deliveries as dlv inner join dlv.recipient recipient inner join dlv.message message" +
            " where type(share) <> SubmitShare and share.state > 20 and share.createdBy = :createdBy and (:deliveryState is null or dlv.state <= :deliveryState) and dlv.recipient is not null " +
            "and (:searchTerm is null or :searchTerm = '' or lower(message.subject) like %:searchTerm% or lower(recipient.address) like %:searchTerm%)")
    Page<IDeliveryShare> findAllByCreatedByAndStateLessThanAndSearchTerm(@Param("deliveryState") Integer deliveryState,
                                                                         @Param("createdBy") String createdBy,
                                                                         @Param("searchTerm") String searchTerm,
                                                                         Pageable pageable);

    /**
     * Has no share.state bound, unlike the other creator queries; returning a List with a Pageable
     * applies offset and limit without running a count query.
     */
    @Query("select distinct share from DeliveryShare share" +
            " left join share.deliveries as dlv" +
            " where type(share) <> SubmitShare" +
            " and share.createdBy = :createdBy" +
            " and dlv.state <= :deliveryState" +
            " and dlv.recipient is not null")
    List<IDeliveryShare> findAllByCreatedByAndDeliveryStateLessEqualsThanAndNoSubmitShare(@Param("createdBy") String createdBy,
                                                                                          @Param("deliveryState") int deliveryState, Pageable pageable);

    /**
     * Without distinct, one row is returned for each owner membership the user has in a share.
     */
    @Query("select share from DeliveryShare share" +
            " inner join share.shareMemberships membership" +
            " inner join membership.shareMember shareMember" +
            " where shareMember.uuid = :userUuid" +
            " and type(share) = DeliveryShare" +
            " and membership.isOwner = true")
    List<IDeliveryShare> findAllByUserUuidAndIsOwnerTrue(@Param("userUuid") String userUuid);

    /**
     * Yields one address per delivery with notifications suppressed, so an address on two such
     * deliveries appears twice.
     */
    @Query("select recipient.address from DeliveryShare share" +
            " inner join share.deliveries as dlv" +
            " inner join dlv.recipient as recipient" +
            " where share.uuid = :deliveryShareUUId and dlv.suppressNotification = true")
    List<String> findOriginalRecipientsByDeliveryShareId(@Param("deliveryShareUUId") String deliveryShareUUId);
}
