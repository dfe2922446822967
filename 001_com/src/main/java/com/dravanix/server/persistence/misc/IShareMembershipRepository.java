/*
 * Spring Data JPA repository for ShareMembership, queried by membership uuid, by member uuid, or
 * through the owning Share by share uuid. Some results are narrowed by the owner flag, the
 * creator, the member's state or the membership's state. One query finds the memberships a user
 * created whose files still have keyless access descriptors.
 */
package com.dravanix.server.persistence.misc;

import com.dravanix.model.IShareMembership;
import com.dravanix.server.model.ShareMembership;

import jakarta.persistence.QueryHint;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface IShareMembershipRepository extends JpaRepository<ShareMembership, Long> {
    /**
     * Overridden only to attach the cacheable hint to the inherited lookup.
     */
    @Override
    @QueryHints({@QueryHint(name = "org.hibernate.cacheable", value = "true")})
    Optional<ShareMembership> findById(Long id);

    @QueryHints({@QueryHint(name = "org.hibernate.cacheable", value = "true")})
    IShareMembership findByUuid(String uuid);

    List<IShareMembership> findAllByShareMemberUuid(String shareMemberUuid);

    List<IShareMembership> findAllByShareMemberUuidAndIsOwnerTrue(String senderUuid);

    /**
     * The state filter applies to the shareMember, not to the membership; the where conditions on
     * membership and shareMember drop the rows the left joins leave unmatched.
     */
    @Query(
            "select membership from Share as share " +
                    "left join share.shareMemberships as membership " +
                    "left join membership.shareMember as shareMember " +
                    "where share.uuid = :shareUuid and membership.createdBy = :createdByUuid and shareMember.state = :state")
    List<IShareMembership> findAllByCreatedByAndStateAndShareUuid(@Param("createdByUuid") String createdBy, @Param("state") int state, @Param("shareUuid") String shareUuid);

    /**
     * Returns non-owner members' addresses, one per membership, without removing duplicates.
     */
    @Query("select shareMember.address from Share share inner join share.shareMemberships membership inner join membership.shareMember shareMember where share.uuid = :shareUuid and membership.isOwner = false")
    List<String> findEMailAddressesByShareUuidAndIsOwnerFalse(@Param("shareUuid") String shareUuid);

    /**
     * Single result: null when no membership matches, and Spring Data throws if several do.
     */
    @Query("select membership from Share as share " +
            "left join share.shareMemberships as membership " +
            "left join membership.shareMember shareMember " +
            "where share.uuid = :shareUuid and shareMember.uuid = :shareMemberUuid")
    IShareMembership findByShareUuidAndShareMemberUuid(@Param("shareUuid") String shareUuid, @Param("shareMemberUuid") String memberUuid);

    /**
     * Selecting the collection path returns the share's memberships as a flat list.
     */
    @Query("select share.shareMemberships from Share share where share.uuid = :shareUuid")
    List<IShareMembership> findAllByShareUuid(@Param("shareUuid") String shareUuid);

    /**
     * The fetch join loads each membership's shareMember in the same query; only memberships with
     * state 10 are returned.
     */
    @Query("select membership from ShareMembership membership left join fetch membership.shareMember shareMember where shareMember.uuid = :shareMemberUuid and membership.state = 10")
    List<IShareMembership> findAllByShareMemberUuidAndNewState(@Param("shareMemberUuid") String shareMemberUuid);

    /**
     * Uses the same joins and filters as
     * IAccessDescriptorRepository.FILE_ACCESS_DESCRIPTOR_RELEASABLE_QUERY but returns distinct
     * memberships instead of descriptors, so the two must change together.
     */
    @Query("select distinct sm  from AccessDescriptor ad inner join FileNode fn on ad.accessKey is null and fn.uuid = ad.accessibleUuid inner join Share sh on type(sh) in (DeliveryShare, SecuFormShare) and sh.id = fn.shareId inner join ShareMembership sm on sm.share = sh and sm.createdBy = :userUuid where fn.state < 4 and sm.state < 40")
    List<IShareMembership> findAllByCreatedByAndRedistributableAndPendingE2E(@Param("userUuid") String userUUid);
}
