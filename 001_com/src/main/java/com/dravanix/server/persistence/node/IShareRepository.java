/*
 * Spring Data JPA repository for Share entities. It offers derived lookups by identifier, uuid, id
 * or membership, plus JPQL checks for expiry, membership, ownership, download completion and total
 * size. Most queries carry the Hibernate cacheable hint, so repeated calls with the same
 * parameters may be answered from the query cache. The FIND_ALL_BY_USER_UUID constant is the base
 * for two list queries.
 */
package com.dravanix.server.persistence.node;

import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
import com.dravanix.server.model.Share;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface IShareRepository extends JpaRepository<Share, Long>
{
    /**
     * Single-result derived query, so it returns null when nothing matches, and Spring Data throws
     * when more than one Share matches.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    IShare findByIdentifier(String identifier);

    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    IShare findByUuid(String uuid);

    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    IShare findByShareId(Long id);

    /**
     * Derived query for the Share whose shareMemberships collection holds the given membership.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    IShare findByShareMembershipsContaining(IShareMembership membership);

    /**
     * Returns true as soon as one file node of the share has a state above 3; the count is zero
     * for a share with no files, which gives false.
     */
    @Query("select case when coalesce(count(fileNode.id), 0) > 0 then true else false end from FileNode fileNode inner join Share share on share.id = fileNode.shareId where share.uuid = :shareUuid and fileNode.state > 3")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isExpired(@Param("shareUuid") String shareUuid);

    /**
     * The name comparison ignores case on both sides, so for one member "Docs" and "DOCS" count as
     * the same share.
     */
    @Query("select case when coalesce(count(share.id), 0) > 0 then true else false end from Share share" +
            " inner join share.shareMemberships membership inner join membership.shareMember shareMember" +
            " where upper(share.name) = upper(:shareName) and shareMember.uuid = :userUuid")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean existsByNameAndUserUuid(@Param("shareName") String name, @Param("userUuid") String senderUuid);


    /**
     * The where clause on shareMember.uuid drops the rows that the left join leaves unmatched, so
     * the join acts as an inner join; the result is true only when the node's share has a
     * membership for that user.
     */
    @Query("select case when coalesce(count(share.id), 0) > 0 then true else false end from Share as share" +
            " inner join Node node on share.id = node.shareId" +
            " inner join share.shareMemberships membership" +
            " left join membership.shareMember shareMember" +
            " where node.uuid = :nodeUuid and shareMember.uuid = :userUuid")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isMemberOfShareByNodeUuidAndUserUuid(@Param("nodeUuid") String nodeUuid, @Param("userUuid") String userUuid);

    /**
     * Has no select clause and joins a DownloadTicket whose sender is the share, looked up by the
     * ticket uuid.
     */
    @Query("from Share share inner join DownloadTicket ticket on share = ticket.sender where ticket.uuid = :downloadTicketUuid")
    IShare findShareByDownloadTicketUuid(@Param("downloadTicketUuid") String downloadTicketUuid);

    /**
     * Goes through share.owner, not the membership list, so a plain member who is not the owner
     * gets false.
     */
    @Query("select case when coalesce(count(share.id), 0) > 0 then true else false end from Share share" +
            " left join share.owner owner inner join owner.shareMember shareMember" +
            " where shareMember.uuid = :userUuid and upper(share.name) = upper(:shareName)")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isOwnerOfShareByShareNameAndUserUuid(@Param("shareName") String shareName, @Param("userUuid") String userUuid);

    @Query("select case when coalesce(count(share.id), 0) > 0 then true else false end from Share share" +
            " left join share.owner owner inner join owner.shareMember shareMember" +
            " where shareMember.uuid = :userUuid and share.uuid = :shareUuid")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isOwnerOfShareByShareUuidAndUserUuid(@Param("shareUuid") String shareUuid, @Param("userUuid") String userUuid);

    /**
     * Counts the share's file nodes that are not named in the fileUuids of any download ticket
     * from this share to this recipient, and returns true when that count is zero. A share with
     * three files, two of them ticketed, leaves one, which gives false. A share with no files
     * gives true.
     */
    @Query("select case when coalesce(count(node.id), 0) = 0 then true else false end from FileNode node where node.shareId = :shareId" +
            " and node.id not in (" +
                "select distinct node.id from DownloadTicket downloadTicket" +
                " inner join downloadTicket.recipient recipient" +
                " inner join downloadTicket.sender sender" +
                " left join FileNode node on sender.id = node.shareId" +
                " where recipient.uuid = :recipientUuid and sender.id = :shareId" +
                " and node.uuid in elements(downloadTicket.fileUuids)" +
            ")")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean hasDownloadedAllFilesByRecipientUuidAndShareId(@Param("recipientUuid") String recipientUuid, @Param("shareId") Long shareId);

    /**
     * Sums contentLength over the share's file nodes; coalesce returns 0 for a share without
     * files.
     */
    @Query("select coalesce(sum(fileNode.contentLength), 0) from FileNode fileNode where fileNode.shareId = :shareId")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    long findTotalSize(@Param("shareId") Long shareId);

    /**
     * Matches shares where the user holds a membership and the concrete entity type is exactly
     * Share, so subtypes are left out. The string has no trailing clause, so callers can append "
     * and ..." conditions.
     */
    final String FIND_ALL_BY_USER_UUID = "select share from Share share inner join share.shareMemberships membership inner join membership.shareMember shareMember" +
            " where shareMember.uuid = :userUuid" +
            " and type(share) = Share";

    @Query("select share from Folder folder inner join Share share on share.id = folder.shareId where folder.uuid = :folderUuid")
    IShare findByFolderUuid(@Param("folderUuid") String folderUuid);

    @Query("select share from Share share left join Node node on share.id = node.shareId where node.uuid = :nodeUuid")
    IShare findByNodeUuid(@Param("nodeUuid") String nodeUuid);

    @Query(FIND_ALL_BY_USER_UUID)
    List<IShare> findAllByUserUuid(@Param("userUuid") String userUuid);

    /**
     * Ordering by id keeps page boundaries stable from one Pageable request to the next.
     */
    @Query("select share from Share share where type(share) = Share order by share.id")
    List<IShare> findAllShares(Pageable pageable);

    /**
     * Extends the shared base query with an owner flag on the user's own membership.
     */
    @Query(FIND_ALL_BY_USER_UUID + " and membership.isOwner = true")
    List<IShare> findAllByUserUuidAndIsOwnerTrue(@Param("userUuid") String userUuid);
}
