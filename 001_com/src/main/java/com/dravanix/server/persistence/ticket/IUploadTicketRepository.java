/*
 * Spring Data JPA repository for UploadTicket entities. It offers derived finders and deletes by
 * recipient, uuid, creator and target folder, plus cacheable JPQL sums of authorizedContentLength
 * over state ranges. Each sum is wrapped in coalesce, so no matching rows gives 0 rather than
 * null. Each sum also skips tickets whose authorizedContentLength is -1 or below.
 */
package com.dravanix.server.persistence.ticket;

import com.dravanix.model.IRecipient;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.model.transfer.UploadTicket;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

/** Repository for UploadTicket. */
public interface IUploadTicketRepository extends JpaRepository<UploadTicket, Long> {
    int deleteAllByRecipient(IRecipient recipient);

    IUploadTicket findByUuid(String uploadTicketUuid);
    /**
     * First limits the result to one row. With no sort, the query does not fix which ticket is
     * returned when several share the folder.
     */
    IUploadTicket findFirstByTargetFolderUuid(String targetFolderId);

    List<IUploadTicket> findAllByCreatedBy(final String createdBy);
    List<IUploadTicket> findAllByTargetFolderUuidAndStateLessThan(String uuid, int state);

	/**
	 * Covers states 8 through 19. For example, tickets with state 8 and length 100, state 10 and
	 * length 50, and state 8 and length -1 sum to 150.
	 */
	@QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
	@Query("select coalesce(sum(uploadTicket.authorizedContentLength), 0) from UploadTicket uploadTicket where (uploadTicket.state >= 8) and (uploadTicket.state < 20) and uploadTicket.authorizedContentLength > -1")
	long sumAuthorizedContentLengthByNotYetTransferred(); // users uploads which aren't yet in process or committed state

	/**
	 * Counts only tickets whose recipient is a Share, reached through that share's owner and its
	 * shareMember rows that match the user uuid.
	 */
	@QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
	@Query("select coalesce(sum(uploadTicket.authorizedContentLength), 0) from  UploadTicket uploadTicket inner join Share share on share = uploadTicket.recipient inner join share.owner owner inner join owner.shareMember shareMember " +
					" where uploadTicket.state = 10 and shareMember.uuid = :userUuid and uploadTicket.authorizedContentLength > -1")
	long sumAuthorizedContentLengthByUserUuidAndInProgressUploads(@Param("userUuid") String userUuid); // users uploads which are in process - size of upload files

	@QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
	@Query("select coalesce(sum(uploadTicket.authorizedContentLength), 0) from UploadTicket uploadTicket inner join Share share on uploadTicket.recipient = share where uploadTicket.state = 10 and uploadTicket.authorizedContentLength > -1")
	long sumAuthorizedContentLengthByInProgressUploads(); // all users uploads which are in process
	
	/**
	 * Sums only state 8 tickets whose sender has this uuid, so a state 10 upload by the same
	 * sender is left out.
	 */
	@QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
	@Query("select coalesce(sum(uploadTicket.authorizedContentLength), 0) from UploadTicket uploadTicket left join uploadTicket.sender sender where sender.uuid = :userUuid and uploadTicket.state = 8 and uploadTicket.authorizedContentLength > -1")
	long sumAuthorizedContentLengthByUserUuidNotYetTransferredUploadsAndAuthorized(@Param("userUuid") String userUuid); // users uploads which aren't yet in process or committed state

	@QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
	@Query("select coalesce(sum(uploadTicket.authorizedContentLength), 0) from UploadTicket uploadTicket where uploadTicket.state = 8 and uploadTicket.authorizedContentLength > -1")
	long sumAuthorizedContentLengthByNotYetTransferredUploads();
	
    @Query("select ut from UploadTicket ut inner join ut.fileUuids f where f = :fileNodeUuid")
    IUploadTicket findByFileUuidsContained(@Param("fileNodeUuid") String fileNodeUuid);

	/**
	 * Returns uuids only, in pages set by the Pageable. The date bound is inclusive: inactiveSince
	 * 1000 also picks a ticket with lastActionDate 1000 when its state is 30 or more.
	 */
	@Query("select uploadTicket.uuid from UploadTicket uploadTicket where uploadTicket.state >= 30 and uploadTicket.lastActionDate <= :inactiveSince")
	List<String> findAllByCommittedAndLastActionDateLessThan(@Param("inactiveSince") long inactiveSince, Pageable pageable);


}
