/*
 * Spring Data JPA repository for custom form fields, which can be looked up by name or uuid
 * through a single value.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.model.ISecuFormCustomField;
import com.dravanix.server.model.customfield.SecuFormCustomField;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ISecuFormCustomFieldRepository extends JpaRepository<SecuFormCustomField, Long>
{
    @Override
    List<SecuFormCustomField> findAll();

    ISecuFormCustomField findByNameOrUuid(String name, String uuid);

    /**
     * Passes the same value as name and as uuid, so the derived or-query matches whichever field
     * holds it.
     */
    default ISecuFormCustomField findByNameOrUuid(String nameOrUuid)
    {
        return findByNameOrUuid(nameOrUuid, nameOrUuid);
    }
}
