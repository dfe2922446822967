/*
 * Spring Data JPA repository for Template rows, keyed by template name, language and an integer
 * type code.
 */
package com.dravanix.server.persistence.misc;

import com.dravanix.server.model.Template;

import jakarta.persistence.QueryHint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface ITemplateRepository extends JpaRepository<Template, Long> {

    /**
     * Returns the first match or null, so duplicate rows for the same name, language and type do
     * not raise an error.
     */
    @QueryHints({@QueryHint(name = "org.hibernate.cacheable", value = "true")})
    Template findFirstByTemplateNameAndLanguageAndType(String templateName, String language, int type);

    /**
     * Names are distinct because one name can exist in several languages.
     */
    @Query("select distinct template.templateName from Template template where template.type = :type")
    List<String> findAllTemplateNamesByType(@Param("type") int type);

    /**
     * No distinct: a language appears once per matching template row.
     */
    @Query("select template.language from Template template where template.templateName = :templateName and template.type = :typeCode")
    @QueryHints({@QueryHint(name = "org.hibernate.cacheable", value = "true")})
    List<String> findAllLanguagesByTemplateNameAndType(@Param("templateName") String templateName, @Param("typeCode") int typeCode);
}
