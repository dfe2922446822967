/*
 * Spring Data JPA repository for form recipients. It offers a uuid lookup, a lookup by the
 * recipient user's username, a check of whether an address is a recipient, and a native query that
 * maps recipient ids to form ids.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.model.ISecuFormRecipient;
import com.dravanix.server.model.SecuFormRecipient;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface ISecuFormRecipientRepository extends JpaRepository<SecuFormRecipient, Long>
{
    ISecuFormRecipient findByUuid(String uuid);

    /**
     * Spring Data ignores the text between find and By, so this matches recipients whose user has
     * the given username.
     */
    List<SecuFormRecipient> findAllConcreteRecipientsByUserUsername(String username);

    /**
     * True in two cases: a recipient whose user has this address, or a recipient whose group is
     * among the groups of a user with this address.
     */
    @Query("SELECT EXISTS (" +
            "  SELECT 1" +
            "  FROM SecuFormRecipient sr" +
            "  INNER JOIN sr.user AS sru" +
            "  INNER JOIN User u ON u.address = :address" +
            "  WHERE sru.address = :address" +
            ") OR EXISTS (" +
            "  SELECT 1" +
            "  FROM SecuFormRecipient sr" +
            "  INNER JOIN sr.group AS g" +
            "  INNER JOIN User u ON u.address = :address" +
            "  WHERE g IN ELEMENTS(u.groups)" +
            ")")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isAddressSecuFormRecipient(@Param("address") String address);

    /**
     * Native SQL on the join table, so it is tied to the physical column names. DISTINCT returns a
     * form shared by several of the given recipients only once.
     */
    @Query(value = "SELECT DISTINCT SECUFORM_ID FROM SECUFORM_SECUFORMRECIPIENT WHERE SECUFORMRECIPIENTS_ID IN :recipientIds", nativeQuery = true)
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    List<Long> findSecuFormIdsByRecipientIds(@Param("recipientIds") List<Long> recipientIds);
}
