/*
 * Spring Data JPA repository for SubmitShare entities. It offers a uuid lookup, a count of
 * distinct submitters over a creation-time window, a lookup of a submitter's uuid, a list of a
 * user's owned submit shares, and a file-membership check.
 */
package com.dravanix.server.persistence.node;

import com.dravanix.model.ISubmitShare;
import com.dravanix.server.model.SubmitShare;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface ISubmitShareRepository extends JpaRepository<SubmitShare, Long>
{
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    ISubmitShare findByUuid(String uuid);

    /**
     * The window is half-open: shares created at startTime count, those created at endTime do not.
     * Each sender is counted once, even across several deliveries or shares.
     */
    @Query("select coalesce(count(distinct d.sender), 0) from SubmitShare s" +
            " inner join s.deliveries d" +
            " where s.createdDate >= :startTime and s.createdDate < :endTime")
    long countSubmittersInTimeframe(@Param("startTime") long startTime, @Param("endTime") long endTime);

    /**
     * A null sender uuid comes back as an empty string. The query finds the sender through the
     * SubmitTicket whose recipient is the given submit share.
     */
    @Query("select case when sender.uuid is null then '' else sender.uuid end from SubmitTicket submitTicket inner join submitTicket.sender sender where submitTicket.recipient = :recipient")
    String findSubmitterUuidBySubmitShare(@Param("recipient") ISubmitShare submitShare);

    /**
     * Unlike the owner query in the share repository, this one reads isOwner from the membership
     * row and limits results to the exact SubmitShare type.
     */
    @Query("select share from SubmitShare share join share.shareMemberships membership " +
            " inner join membership.shareMember shareMember" +
            " where shareMember.uuid = :userUuid" +
            " and type(share) = SubmitShare" +
            " and membership.isOwner = true")
    List<ISubmitShare> findAllByUserUuidAndIsOwnerTrue(@Param("userUuid") String userUuid);

    /**
     * Returns true when the file node with that uuid belongs to any submit share.
     */
    @Query("select case when coalesce(count(fileNode.uuid), 0) > 0 then true else false end from SubmitShare as submitShare" +
            " inner join FileNode fileNode on submitShare.id = fileNode.shareId" +
            " where fileNode.uuid = :fileUuid")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isFileAtSubmitShare(@Param("fileUuid") String fileUuid);
}
