/*
 * Serves Velocity templates from the template manager instead of the file system. A requested
 * source name is split into a template name and an optional language suffix. The template is
 * looked up by type, name and language, and its content is returned as a reader. The modification
 * checks are fixed, so every loaded template is reported as unchanged.
 */
package com.dravanix.server.manager.notification;

import com.dravanix.model.ITemplate;
import com.dravanix.server.manager.template.ITemplateManager;
import com.dravanix.util.Assert;

import java.io.Reader;
import java.io.StringReader;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;
import org.apache.velocity.util.ExtProperties;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Loads templates from the database using the TemplateManager
 */
@Log4j2
@Component("velocityResourceLoader")
public class TemplateManagerResourceLoader extends ResourceLoader {

    @Autowired
    @Setter
    private ITemplateManager templateManager;

    /**
     * Language used when the source name does not carry exactly one suffix; the generated setter
     * lets it be changed from English.
     */
    @Setter
    private String defaultLanguage = "en";

    // notification template type
    private final int templateType = 0;

    public TemplateManagerResourceLoader() {
        super();
    }

    /**
     * Always returns zero, so Velocity gets no timestamp to compare against.
     */
    @Override
    public long getLastModified(final Resource resource) {
        return 0;
    }

    @Override
    public void init(final ExtProperties arg0) {
        // this method needs to be overwritten, otherwise the system cannot init
    }

    @Override
    public Reader getResourceReader(final String source, final String parameter) {
        Assert.isFalse(0 != templateType, "set the template type, either notification or disclaimer");
        Assert.notNullOrEmpty(source, "Source for template input must be defined.");

        // source is extended with _<language>, defaults to "_en"
        final String[] parts = source.split("_");

        // Only a name with exactly one underscore yields a language: "NewDelivery_DE" gives name
        // "NewDelivery" and language "de", while "A_b_c" keeps the default language and looks up
        // "A".
        String language = defaultLanguage;
        if (parts.length == 2) {
            language = parts[1].toLowerCase();
            log.debug("Found non default language {} for template '{}'", language, source);
        }

        final ITemplate template = templateManager.findTemplateByName(templateType, parts[0], language);
        // A missing template surfaces as Velocity's not-found exception, which names the full
        // source including any suffix.
        if (template == null) {
            throw new ResourceNotFoundException("Could not load template [" + source + "] from template manager!");
        }

        log.debug("Found template '{}' for source '{}' and parameter '{}'", template, source, parameter);

        return new StringReader(template.getContent());
    }

    @Override
    public boolean isSourceModified(final Resource arg0) {
        return false;
    }
}
