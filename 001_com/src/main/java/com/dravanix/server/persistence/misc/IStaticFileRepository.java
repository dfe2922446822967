/*
 * Spring Data JPA repository that fetches a StaticFile by name, or null when none exists.
 */
package com.dravanix.server.persistence.misc;

import com.dravanix.server.model.StaticFile;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IStaticFileRepository extends JpaRepository<StaticFile, Long> {
    StaticFile findByName(String name);
}
