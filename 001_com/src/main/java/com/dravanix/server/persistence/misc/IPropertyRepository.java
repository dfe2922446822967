/*
 * Spring Data JPA repository that looks up ConfigProperty rows by name; findByName returns null
 * when the name is absent.
 */
package com.dravanix.server.persistence.misc;

import com.dravanix.config.model.ConfigProperty;
import com.dravanix.model.IProperty;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IPropertyRepository extends JpaRepository<ConfigProperty, Long> {
    IProperty findByName(String name);
}
