/*
 * Plain Spring Data JPA repository for select values of custom fields, using only the inherited
 * CRUD methods.
 */
package com.dravanix.server.persistence.secuform;

import com.dravanix.server.model.customfield.SecuFormSelectValue;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ISecuFormSelectValueRepository extends JpaRepository<SecuFormSelectValue, Long> { }
