/*
 * Spring Data JPA repository for AccessDescriptor rows, which tie a userUuid to an accessibleUuid
 * (a FileNode or a message) together with a publicKeyHash and an accessKey that may be null.
 * Simple lookups and deletes are derived from method names, and the rest are JPQL or native
 * queries that join descriptors to FileNode, Share, ShareMembership and DeliveryTemplate. Many
 * queries test accessKey is null to find descriptors that still lack a key. Two shared query tails
 * are each concatenated into a boolean check and a list query, so the check and the list always
 * match the same rows.
 */
package com.dravanix.server.persistence.misc;

import com.dravanix.model.IAccessDescriptor;
import com.dravanix.server.model.AccessDescriptor;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface IAccessDescriptorRepository extends JpaRepository<AccessDescriptor, Long> {

    /**
     * Counts every descriptor of the user, keyed or not; the cacheable hint lets Hibernate answer
     * a repeated count from its query cache.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    long countByUserUuid(String memberUuid);

    /**
     * Derived single-result lookup: it returns null when nothing matches, and Spring Data throws
     * if more than one row has this uuid.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    IAccessDescriptor findByUuid(String uuid);

    /**
     * Shared FROM/WHERE tail: keyless descriptors on FileNodes in a DeliveryShare or
     * SecuFormShare, with fn.state below 4 and sm.state below 40, chosen by who created the
     * ShareMembership (:userUuid) and not by ad.userUuid. IShareMembershipRepository repeats these
     * joins inline, so change both together.
     */
    String FILE_ACCESS_DESCRIPTOR_RELEASABLE_QUERY =
        " from AccessDescriptor ad " +
            "inner join FileNode fn on ad.accessKey is null and fn.uuid = ad.accessibleUuid " +
            "inner join Share sh on type(sh) in (DeliveryShare, SecuFormShare) and sh.id = fn.shareId " +
            "inner join ShareMembership sm on sm.share = sh and sm.createdBy = :userUuid " +
            "where fn.state < 4 and sm.state < 40";

    /**
     * Shared FROM/WHERE tail: keyless descriptors on a DeliveryTemplate's message, reached through
     * a DeliveryShare that has a delivery with state below 45 and whose owner's shareMember has
     * uuid :userUuid. The where on shareMember.uuid drops rows where the left-joined owner is
     * missing, and the tail yields one row per matching delivery.
     */
    String MESSAGE_ACCESS_DESCRIPTOR_RELEASABLE_QUERY =
        " from DeliveryTemplate dt " +
            "inner join AccessDescriptor ad on ad.accessibleUuid = dt.message.uuid " +
            "inner join DeliveryShare s on s.deliveryTemplate = dt " +
            "inner join s.deliveries delivery with delivery.state < 45 " +
            "left join s.owner owner " +
            "left join owner.shareMember shareMember " +
            "where type(s) = 4 " +
            "and shareMember.uuid = :userUuid " +
            "and ad.accessKey is null";

    /**
     * Only a keyed descriptor qualifies; findFirst returns the first match or null instead of
     * failing on duplicates.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    IAccessDescriptor findFirstByUserUuidAndAccessibleUuidAndPublicKeyHashAndAccessKeyNotNull(String userUuid, String slotUuid, String identityPublicKeyHash);

    /**
     * Same match as above, but keyless descriptors also qualify and the result is not
     * query-cached.
     */
    IAccessDescriptor findFirstByUserUuidAndAccessibleUuidAndPublicKeyHash(String memberUuid, String deliverableUuid, String identityPublicKeyHash);

    List<IAccessDescriptor> findAllByUserUuid(String memberUuid);

    List<IAccessDescriptor> findAllByUserUuidAndPublicKeyHash(String userUuid, String publicKeyHash);

    /**
     * Paged form of the previous lookup; the Pageable sets the offset and the page size.
     */
    List<IAccessDescriptor> findAllByUserUuidAndPublicKeyHash(String memberUuid, String identityPublicKeyHash, Pageable pageRequest);

    List<IAccessDescriptor> findAllByAccessibleUuid(String accessibleUuid);

    /**
     * Derived delete: Spring Data loads each matching entity, removes it through the EntityManager
     * and returns how many it removed.
     */
    int deleteByUuid(String accessDescriptorUuid);

    @Modifying
    @Query("delete from AccessDescriptor ad where ad.userUuid = :userUuid")
    int deleteByUserUuid(@Param("userUuid") String userUuid);

    @Modifying
    @Query("delete from AccessDescriptor ad where ad.accessibleUuid = :accessibleUuid")
    int deleteByAccessibleUuid(@Param("accessibleUuid") String accessibleUuid);

    /**
     * Removes the user's descriptors whose publicKeyHash differs from the given one, so only
     * descriptors for the current hash remain.
     */
    int deleteByUserUuidAndPublicKeyHashNot(String adminUuid, String currentPublicKeyHash);

    int deleteByUserUuidAndAccessibleUuid(String userUuid, String accessibleUuid);

    int deleteByUserUuidAndPublicKeyHash(String memberUuid, String publicKeyHash);

    /**
     * The recursive CTE starts at the node with :nodeUuid and keeps adding nodes whose PARENTUUID
     * is already in r, so it collects that node and all its descendants. Descriptors on any of
     * these nodes that belong to a user in :userUuids are deleted. Example: share S holding folder
     * F, which holds file X, gives r = {S, F, X}.
     */
    @Modifying
    @Query(
        value =
            "WITH RECURSIVE r AS (\n" +
                "    SELECT share.UUID FROM NODE share WHERE share.UUID = :nodeUuid\n" +
                "    UNION ALL\n" +
                "    SELECT fileNode.UUID FROM NODE fileNode JOIN r ON fileNode.PARENTUUID = r.UUID\n" +
                ")\n" +
                "DELETE ad\n" +
                "FROM ACCESSDESCRIPTOR ad\n" +
                "JOIN (SELECT UUID FROM r) AS recursiveResult ON ad.ACCESSIBLEUUID = recursiveResult.UUID\n" +
                "WHERE ad.USERUUID IN :userUuids\n",
        nativeQuery = true
    )
    int deleteByShareAndShareMembers(@Param("nodeUuid") String nodeUuid, @Param("userUuids") List<String> userUuids);

    /**
     * True when some descriptor on the file node has this userUuid; because the where tests
     * accessDescriptor.userUuid, nodes without a matching descriptor never count despite the left
     * join.
     */
    @Query("select case when coalesce(count(node.uuid), 0) > 0 then true else false end " +
        "from FileNode node " +
        "left join AccessDescriptor accessDescriptor on accessDescriptor.accessibleUuid = node.uuid " +
        "where accessDescriptor.userUuid = :userUuid and node.uuid = :fileUuid")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean existsByUserUuidAndFileUuid(@Param("userUuid") String userUuid, @Param("fileUuid") String fileUuid);

    /**
     * Counts the share's state-3 files that are not among the user's keyed state-3 files and
     * returns true when that count is zero. Example: 3 such files with keys for 2 gives a count of
     * 1, so false; a share with no state-3 files gives true.
     */
    @Query("select case when coalesce(count(fileNode), 0) = 0 then true else false end " +
        "from FileNode fileNode inner join Share share on fileNode.shareId = share.id " +
        "where share.uuid = :shareUuid and fileNode.state = 3 and fileNode.id not in (select fileNode.id from FileNode fileNode left join AccessDescriptor accessDescriptor " +
        "on accessDescriptor.accessibleUuid = fileNode.uuid left join Share share on fileNode.shareId = share.id where share.uuid = :shareUuid and accessDescriptor.userUuid = :userUuid " +
        "and accessDescriptor.accessKey is not null and fileNode.state = 3)")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean hasForAllFilesOfShare(@Param("userUuid") String userUuid, @Param("shareUuid") String shareUuid);

    /**
     * True when the shared file tail finds at least one descriptor for the membership creator.
     */
    @Query("select count(distinct ad.id) > 0 " + FILE_ACCESS_DESCRIPTOR_RELEASABLE_QUERY)
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isFileAccessDescriptorReleasable(@Param("userUuid") String userUuid);

    /**
     * The exists subquery does not refer to the outer deliveryTemplate, so the result is true when
     * at least one DeliveryTemplate exists and the message tail finds any row for the user.
     */
    @Query("select case when coalesce(count(deliveryTemplate), 0) > 0 then true else false end " +
        "from DeliveryTemplate deliveryTemplate " +
        "where exists (select 1 " +

        MESSAGE_ACCESS_DESCRIPTOR_RELEASABLE_QUERY + ")"
    )
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isMessageAccessDescriptorReleasable(@Param("userUuid") String userUuid);

    /**
     * Not scoped to a user. True when a keyless descriptor sits on a file with state below 4 in
     * the given share and that share is not a SubmitShare (sh.id is not null keeps only rows where
     * the left join matched). Also true when the share's template message has a keyless descriptor
     * and a delivery with state below 45.
     */
    @Query("select (count(distinct ad.id) > 0) " +

        "from AccessDescriptor ad " +
        "left join FileNode fn on ad.accessKey is null and fn.uuid = ad.accessibleUuid and fn.state <4 " +
        "left join Share sh on type(sh) <> SubmitShare and sh.id = fn.shareId and sh.uuid = :deliveryShareUuid " +
        "where sh.id is not null " +

        "or exists (select 1 from DeliveryTemplate dt " +
        "inner join AccessDescriptor ad2 on ad2.accessibleUuid = dt.message.uuid and ad2.accessKey is null " +
        "join DeliveryShare s on s.deliveryTemplate = dt and s.uuid = :deliveryShareUuid " +
        "inner join s.deliveries delivery with delivery.state < 45)"
    )
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isAccessDescriptorReleasableByDeliveryShare(@Param("deliveryShareUuid") String deliveryShareUuid);

    /**
     * True when the share has at least one state-3 file and the subquery finds no descriptor, for
     * any user, on any state-3 file of that share; a single such descriptor makes the result
     * false.
     */
    @Query("select case when coalesce(count(f.id), 0) > 0 then true else false end " +
        "from FileNode f " +
        "inner join Share s on f.shareId = s.id " +
        "where f.state = 3 " +
        "and s.uuid = :shareUuid " +
        "and not exists (from AccessDescriptor ad " +
        "inner join FileNode fn on fn.uuid = ad.accessibleUuid " +
        "inner join Share sh on sh.id = fn.shareId " +
        "where sh.uuid = :shareUuid " +
        "and fn.state = 3)")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean areAccessDescriptorsMissingByShareUuid(@Param("shareUuid") String shareUuid);

    /**
     * A keyless descriptor of any user on a state-3 file of the share makes this true.
     */
    @Query("select case when coalesce(count(ad.id), 0) > 0 then true else false end " +
        "from AccessDescriptor ad " +
        "inner join FileNode fn on fn.uuid = ad.accessibleUuid " +
        "inner join Share sh on sh.id = fn.shareId " +
        "where fn.state = 3 " +
        "and sh.uuid = :shareUuid " +
        "and ad.accessKey is null")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean existsAccessDescriptorsWithoutAccessKeysByShareUuid(@Param("shareUuid") String shareUuid);

    /**
     * Collects the user's descriptors on the messages of every delivery in the delivery share;
     * distinct removes repeats when several deliveries carry the same message.
     */
    @Query("select distinct ad from DeliveryShare deliveryShare " +
        "inner join deliveryShare.deliveries delivery " +
        "inner join delivery.message message " +
        "inner join AccessDescriptor ad on message.uuid = ad.accessibleUuid " +
        "where deliveryShare.uuid = :deliveryShareUuid and ad.userUuid = :userUuid")
    List<IAccessDescriptor> findAllForMessagesByDeliveryShareUuidAndUserUuid(
        @Param("deliveryShareUuid") String deliveryShareUuid,
        @Param("userUuid") String userUuid
    );

    /**
     * List form of isFileAccessDescriptorReleasable; distinct collapses the repeats that several
     * matching memberships produce.
     */
    @Query("select distinct ad " + FILE_ACCESS_DESCRIPTOR_RELEASABLE_QUERY)
    List<IAccessDescriptor> findAllFileAccessDescriptorsByUserUuidAndPendingAndReleasable(@Param("userUuid") String userUuid);

    /**
     * List form of the message tail; without distinct, a descriptor appears once per matching
     * delivery.
     */
    @Query("select ad " + MESSAGE_ACCESS_DESCRIPTOR_RELEASABLE_QUERY)
    List<IAccessDescriptor> findAllMessageAccessDescriptorsByUserUuidAndPendingAndReleasable(@Param("userUuid") String userUuid);
}
