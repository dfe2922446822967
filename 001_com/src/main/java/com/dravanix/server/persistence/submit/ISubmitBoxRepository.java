/*
 * Spring Data JPA repository for SubmitBox rows. Derived queries find boxes by name or uuid, count
 * enabled boxes and remove a recipient's boxes, and one JPQL query checks box ownership through
 * the User table. The cacheable hints let Hibernate's query cache answer repeated lookups.
 */
package com.dravanix.server.persistence.submit;

import com.dravanix.model.ISubmitBox;
import com.dravanix.server.model.SubmitBox;

import jakarta.persistence.QueryHint;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

/** Repository for SubmitBoxes. */
public interface ISubmitBoxRepository extends JpaRepository<SubmitBox, Long> {
    boolean existsByName(String name);
    int countByEnabledTrue();
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    ISubmitBox findByName(String name);
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    ISubmitBox findByUuid(String uuid);
    int deleteAllByRecipientUuid(String recipientUuid);
    /**
     * Returns true when at least one enabled box has a recipientUuid equal to the uuid of a User
     * with this address. Two such boxes give a count of 2 and true; none gives 0 and false.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    @Query("select case when coalesce(count(submitBox.uuid), 0) > 0 then true else false end from SubmitBox as submitBox inner join User as user on submitBox.recipientUuid = user.uuid where submitBox.enabled = true and user.address = :userAddress")
    boolean isOwnerOfAnActiveSubmitBox(@Param("userAddress") String userAddress);
}
