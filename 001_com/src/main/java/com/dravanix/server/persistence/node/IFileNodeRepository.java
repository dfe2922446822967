package com.dravanix.server.persistence.node;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IFileNode;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.model.projection.FileNodeMetaData;
import com.dravanix.server.persistence.DialectInformationHelper;
import com.dravanix.server.persistence.IdAndUuid;

import jakarta.persistence.QueryHint;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

/**
 * The native queries read the NODE table directly. In each, two subqueries take NODE rows of
 * different NODETYPE values and join them through SHAREID.
 */
public interface IFileNodeRepository extends JpaRepository<FileNode, Long> {
    long countByShareId(Long shareId);
    /**
     * Both CREATEDDATE bounds are inclusive. If from is greater than to, the count is 0.
     */
    @Query(value = "select coalesce(count(node.UUID), 0) from (select UUID, SHAREID from NODE where :start <= CREATEDDATE and :end >= CREATEDDATE and 3<= STATE and 1= NODETYPE ) as node " +
            "inner join (select ID from NODE where 4= NODETYPE or 5=NODETYPE ) as share " +
            "on node.SHAREID = share.ID", nativeQuery = true)
    BigInteger countByTimeframeAndInDeliveriesAndNoAudit(@Param("start") long from, @Param("end") long to);
    /**
     * Same count, limited to shares whose SECURITYLEVEL equals the given level exactly.
     */
    @Query(value = "select coalesce(count(node.UUID), 0) from (select UUID, SHAREID from NODE where :start <= CREATEDDATE and :end >= CREATEDDATE and 3<=STATE and 1=NODETYPE ) as node " +
            "inner join (select ID from NODE where :securityLevel = SECURITYLEVEL and (4= NODETYPE or 5= NODETYPE)) as share " +
            "on node.SHAREID=share.ID", nativeQuery = true)
    BigInteger countByTimeframeAndInDeliveriesAndNoAudit(@Param("start") long from, @Param("end") long to, @Param("securityLevel") int securityLevel);
    /**
     * Same count, limited to share rows of NODETYPE 5 only.
     */
    @Query(value = "select coalesce(count(fileNode.UUID), 0) from (select SHAREID, UUID from NODE where :start <= CREATEDDATE and :end >= CREATEDDATE and 3 <=STATE and 1= NODETYPE) as fileNode " +
            "inner join (select ID from NODE where 5= NODETYPE) as submitShare " +
            "on fileNode.SHAREID=submitShare.ID", nativeQuery = true)
    BigInteger countByTimeframeAndInSubmitDeliveriesAndNoAudit(@Param("start") long from, @Param("end") long to);

    /**
     * Uses 3 or above, so nodes in states past 3 are counted too.
     */
    @Query(value = "select coalesce(count(fileNode.uuid), 0) from FileNode as fileNode where 3<= fileNode.state and fileNode.shareId = :shareId")
    BigInteger countByShareIdAndCompleted(@Param("shareId") long shareId);

    int deleteByUuid(String fileNodeUuid);

    /**
     * A share has expired once createdDate + expirationPeriod < timestamp. For example, created
     * 1000 with period 500 matches at timestamp 1600. A period of 0 or less never matches. Node
     * states 3 and 4 are included. A Slice skips the total count query.
     */
    @Query("select node from FileNode node inner join Share share on node.shareId = share.id where share.expirationPeriod > 0 and (share.createdDate < :timestamp - share.expirationPeriod) and node.state >= 3 and node.state < 5")
    Slice<IFileNode> findAllByCompletedAndNotExpiredFileNodesFromExpiredShares(Pageable pageable, @Param("timestamp") long timestamp);

    /**
     * Find all file nodes of a delivery share, submit share or SecuForm share.
     *
     * @param deliveryShareOrSubmitShareOrSecuFormShareUuid Uuid of the associated delivery share, submit share or SecuForm share
     * @return The list of all file nodes of the share with the given uuid
     */
    @Query("select node from FileNode as node inner join DeliveryShare as deliveryShare on node.shareId = deliveryShare.id where deliveryShare.uuid = :deliveryShareOrSubmitShareOrSecuFormShareUuid and (type(deliveryShare) = DeliveryShare or type(deliveryShare) = SubmitShare or type(deliveryShare) = SecuFormShare)")
    List<IFileNode> findAllByDeliveryShareOrSubmitShareOrSecuFormShareUuid(@Param("deliveryShareOrSubmitShareOrSecuFormShareUuid") String deliveryShareOrSubmitShareOrSecuFormShareUuid);

    @Query("select node from FileNode as node inner join DeliveryShare as deliveryShare on node.shareId = deliveryShare.id where deliveryShare.uuid = :deliveryOrSecuFormShareUuid and (type(deliveryShare) = DeliveryShare or type(deliveryShare) = SecuFormShare)")
    List<IFileNode> findAllByDeliveryOrSecuFormShareUuid(@Param("deliveryOrSecuFormShareUuid") String deliveryShareUuid);

    /**
     * The where clause on delivery.uuid makes both left joins behave as inner joins. The repeated
     * shareId condition only restates the join.
     */
    @Query("select node from FileNode node left join Share share on node.shareId = share.id left join share.deliveries as delivery where delivery.uuid = :deliveryUuid and node.shareId = share.id")
    List<IFileNode> findAllByDeliveryUuid(@Param("deliveryUuid") String deliveryUuid);

    /**
     * Matches nodes whose uuid is in the ticket's fileUuids collection and whose contentLength is
     * exactly 0.
     */
    @Query("select node from FileNode node inner join DownloadTicket ticket on node.uuid in elements(ticket.fileUuids) where node.contentLength = 0 and ticket.uuid = :ticketUuid")
    List<IFileNode> findAllByDownloadTicketUuidAndEmpty(@Param("ticketUuid") String ticketUuid);

    /**
     * Ascending id order. The largest id is the latest version, as findTopByFileIdOrderByIdDesc
     * relies on.
     */
    List<FileNode> findAllByFileIdOrderByIdAsc(UUID fileId);

    @Query("select distinct fileNode from FileNode fileNode where fileNode.shareId = :shareId")
    Set<IFileNode> findAllByShareId(@Param("shareId") long shareId);

    /**
     * Find all fileNodes for multiple shares
     *
     * @param shareIds all file nodes in the shares are queried
     * @return Set of all fileNodes from the shares
     */
    @Query("select distinct fileNode from FileNode fileNode LEFT JOIN FETCH fileNode.segmentList where fileNode.shareId in :shareIds")
    Set<IFileNode> findAllByShareIds(@Param("shareIds") List<Long> shareIds);

    /**
     * Only state 3 is excluded, so nodes both below and above 3 are returned.
     */
    @Query("select node from FileNode node inner join Share share on node.shareId = share.id  where share.uuid = :shareUuid and node.state <> 3")
    List<IFileNode> findAllByShareUuidAndStateNotCompleted(@Param("shareUuid") String shareUuid);
    /**
     * The where clause on accessDescriptor.uuid leaves out nodes without a matching descriptor.
     * More than one match would throw.
     */
    @Query("select node from FileNode node left join AccessDescriptor accessDescriptor on accessDescriptor.accessibleUuid = node.uuid where accessDescriptor.uuid = :accessDescriptorUuid")
    IFileNode findByAccessDescriptorUuid(@Param("accessDescriptorUuid") String accessDescriptorUuid);
    /**
     * Empty when no node has the name. Several nodes with the same name make the call throw.
     */
    Optional<FileNode> findByName(String name);

    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    IFileNode findByUuid(String fileUuid);

    /**
     * Finds {@link FileNode} metadata as a projection.
     *
     * @param uuid uuid of the file node
     */
    FileNodeMetaData findFileNodeMetaDataByUuid(String uuid);

    /**
     * distinct collapses rows repeated through several memberships before paging. The projection
     * loads only id and uuid, not whole nodes.
     */
    @Query("select distinct new com.dravanix.server.persistence.IdAndUuid(fileNode.id,fileNode.uuid) from FileNode fileNode" +
            " left join Share share on share.id = fileNode.shareId" +
            " left join share.shareMemberships as m" +
            " where share.securityLevel >= 20 and m.shareMember.uuid = :shareMemberUuid" +
            " and fileNode.state = 3" +
            " and type(share) != 5")
    List<IdAndUuid> findIdsAndUuidsOfEncryptedFileNodesForShareMember(@Param("shareMemberUuid") String shareMemberUuid, Pageable pageable);

    /**
     * Keeps only the uuids, in query order. Paging is that of the underlying query.
     */
    default List<String> findUuidsOfEncryptedFileNodesForShareMember(String shareMemberUuid, Pageable pageable) {
        return findIdsAndUuidsOfEncryptedFileNodesForShareMember(shareMemberUuid, pageable).stream().map(IdAndUuid::getUuid).collect(Collectors.toList());
    }

    /**
     * For many uuids use findSelectedIncompleteWithChunks.
     *
     * @param uuids uuids of the file nodes
     * @return File nodes with the given uuids that are not completed yet.
     */
    @Query("select distinct fileNode from FileNode fileNode where fileNode.uuid in :uuids and fileNode.state < 3")
    Set<IFileNode> findSelectedIncomplete(@Param("uuids") List<String> uuids);

    /**
     * Splits the list into chunks no larger than the dialect's IN-list limit and merges the
     * results into one set. For example, 2500 uuids with a limit of 1000 run three queries of
     * 1000, 1000 and 500. An empty list runs no query.
     */
    default Set<IFileNode> findSelectedIncompleteWithChunks(List<String> uuids) {
        Set<IFileNode> result = new HashSet<>();
        for (List<String> uuidChunk : ListUtils.partition(uuids, DialectInformationHelper.getInExpressionCountLimit())) {
            result.addAll(findSelectedIncomplete(uuidChunk));
        }
        return result;
    }

    /**
     * Find the space that is used by all files outside of SecuRooms with state lower than DeletionStarted
     * @return used space
     */
    @Query("select coalesce(sum(fileNode.contentLength), 0) from FileNode fileNode where fileNode.state < 4 and fileNode.isSecuRoomNode = false")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    long findSpaceUsedByNotYetDeletionStartedState();

    /**
     * Finds the used space by files which have been uploaded or will be uploaded in the future.
     *
     * @return the used space
     */
    @Query("select coalesce(sum(node.contentLength), 0) from FileNode node where node.state > 1 and node.state < 4 and node.isSecuRoomNode = false")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    long findSpaceUsedByUploadedFiles();

    @Query("select coalesce(sum(node.contentLength), 0) from FileNode node where node.state < 4 and node.createdBy = :userUuid and node.isSecuRoomNode = false")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    long findSpaceUsedByUserUuid(@Param("userUuid") String userUuid);

    @Query("select coalesce(sum(node.contentLength), 0) from FileNode node inner join Share share on node.shareId = share.id inner join share.owner owner inner join owner.shareMember shareMember where node.state = 3 and shareMember.uuid = :userUuid and node.isSecuRoomNode = false")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    long findSpaceUsedByUserUuidAndCompletedFiles(@Param("userUuid") String userUuid);

    @Query("select coalesce(sum(node.contentLength), 0) from FileNode node where node.state = 3 and node.isSecuRoomNode = true")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    long findSpaceUsedInSecuRooms();

    @Query("select coalesce(sum(node.contentLength), 0) from FileNode node where node.state = 3 and node.createdBy = :userUuid and node.isSecuRoomNode = true")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    long findSpaceUsedInSecuRoomsByUserUuid(@Param("userUuid") String userUuid);

    /**
     * Find {@link FileNode} with biggest internal id.
     * This represents the latest version of the file.
     *
     * @param fileId File id
     * @return Latest version of the file
     */
    Optional<FileNode> findTopByFileIdOrderByIdDesc(UUID fileId);

    /**
     * Sums the content length of completed file nodes created within the interval in delivery or submit shares.
     *
     * @param from start of interval
     * @param to   end of interval
     * @return accumulated content length
     */
    @Query(value = "select coalesce(sum(fileNode.CONTENTLENGTH), 0) from (select CONTENTLENGTH, SHAREID, UUID from NODE where :start <= CREATEDDATE and :end >= CREATEDDATE and 3<= STATE and 1= NODETYPE) as fileNode "
            + "inner join (select ID from NODE where 4=NODETYPE or 5=NODETYPE ) as share "
            + "on fileNode.SHAREID = share.ID", nativeQuery = true)
    BigDecimal sumBySizeInDeliveryAndNoAudit(@Param("start") long from, @Param("end") long to);

    /**
     * Sums the content length of completed file nodes created within the interval in delivery or submit shares
     * with the given security level.
     *
     * @param from          start of interval
     * @param to            end of interval
     * @param securityLevel security level of the shares
     * @return accumulated content length
     */
    @Query(value = "select coalesce(sum(fileNode.CONTENTLENGTH), 0) from (select CONTENTLENGTH, SHAREID, UUID from NODE where :start <= CREATEDDATE and :end >= CREATEDDATE and 3 <= STATE and 1= NODETYPE ) as fileNode "
            + "inner join (select ID, UUID from NODE where :securityLevel = SECURITYLEVEL and (4= NODETYPE or 5= NODETYPE)) as share "
            + "on fileNode.SHAREID = share.ID", nativeQuery = true)
    BigDecimal sumBySizeInDeliveryAndNoAudit(@Param("start") long from, @Param("end") long to, @Param("securityLevel") int securityLevel);
    /**
     * Sums the content length of completed file nodes created within the interval in shares.
     *
     * @param from start of interval
     * @param to   end of interval
     * @return accumulated content length
     */
    @Query(value = "select coalesce(sum(fileNode.CONTENTLENGTH), 0) from (select UUID, SHAREID, CONTENTLENGTH from NODE where 1= NODETYPE and 3<= STATE and :start <= CREATEDDATE and :end >= CREATEDDATE) as fileNode "
            + "inner join (select ID from NODE where 3= NODETYPE) as share "
            + "on fileNode.SHAREID = share.ID", nativeQuery = true)
    BigDecimal sumBySizeInShare(@Param("start") long from, @Param("end") long to);
    /**
     * Sums the content length of completed file nodes created within the interval in submit shares.
     *
     * @param from start of interval
     * @param to   end of interval
     * @return accumulated content length
     */
    @Query(value = "select coalesce(sum(fileNode.CONTENTLENGTH), 0) from (select CONTENTLENGTH, SHAREID, UUID from NODE where :start <= CREATEDDATE and :end >= CREATEDDATE and 3<=STATE and 1=NODETYPE) as fileNode "
            + "inner join (select ID from NODE where 5= NODETYPE) as share "
            + "on fileNode.SHAREID=share.ID", nativeQuery = true)
    BigDecimal sumBySizeInSubmitDeliveriesAndNoAudit(@Param("start") long from, @Param("end") long to);

    /**
     * There is no distinct, so a node can appear once for each matching delivery in its share.
     */
    @Query("SELECT fileNode FROM FileNode fileNode JOIN DeliveryShare ds ON fileNode.shareId = ds.id JOIN ds.deliveries d WHERE d IN :deliveries")
    List<FileNode> findAllOfDeliveries(@Param("deliveries") List<IDelivery> deliveries);

    /**
     * Despite the name, this returns a sum of content lengths of the listed files still below
     * completedState. coalesce makes it 0 when none match.
     */
    @Query("select coalesce(sum(f.contentLength), 0) from FileNode f where f.uuid IN :fileUuids and f.state < :completedState")
    Long countContentLengthLeftToTransferForTicket(@Param("fileUuids") List<String> downloadTicketFileUuidList,
                                                   @Param("completedState") int completedState);
}
