/*
 * Spring Data JPA repository for forms, which also supports Specification-based criteria queries.
 * It provides derived counts and lookups by uuid, name, trailing path, template flag or sender,
 * and JPQL checks of whether a share or a file belongs to a given form.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.model.ISecuForm;
import com.dravanix.server.model.SecuForm;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface ISecuFormRepository extends JpaRepository<SecuForm, Long>, JpaSpecificationExecutor<SecuForm>
{
    /**
     * Counts forms that are active and are not the submit-box template.
     */
    int countByIsSubmitBoxTemplateFalseAndIsActiveTrue();

    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    ISecuForm findByUuid(String uuid);

    /**
     * Both name lookups ignore case, so "Contact" and "contact" find the same form; a second match
     * makes Spring Data throw.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    ISecuForm findByNameIgnoreCase(String name);

    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    ISecuForm findByTrailingPathIgnoreCase(String trailingPath);

    /**
     * Single-result query, so it expects at most one form flagged as the submit-box template.
     */
    ISecuForm findByIsSubmitBoxTemplateTrue();

    List<ISecuForm> findAllBySenderUsername(String username);
    /**
     * Returns every form typed as the ISecuForm interface, unlike the inherited findAll.
     */
    List<ISecuForm> findAllBy();

    /**
     * True when the share with that uuid is among the form's secuFormShares.
     */
    @Query("select case when coalesce(count(share.uuid), 0) > 0 then true else false end from SecuForm secuForm" +
            " inner join secuForm.secuFormShares as share" +
            " where secuForm.uuid = :secuFormUuid" +
            " and share.uuid = :shareUuid")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isShareAtSecuForm(@Param("secuFormUuid") String secuFormUuid, @Param("shareUuid") String shareUuid);

    /**
     * Goes from the form through its shares to their file nodes, so it is true only when the file
     * belongs to a share of that form.
     */
    @Query("select case when coalesce(count(share.uuid), 0) > 0 then true else false end from SecuForm secuForm" +
            " inner join secuForm.secuFormShares as share" +
            " inner join FileNode fileNode on fileNode.shareId = share.id" +
            " where secuForm.uuid = :secuFormUuid" +
            " and fileNode.uuid = :fileUuid")
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    boolean isFileAtSecuForm(@Param("secuFormUuid") String secuFormUuid, @Param("fileUuid") String fileUuid);
}
