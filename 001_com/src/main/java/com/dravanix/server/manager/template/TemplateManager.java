package com.dravanix.server.manager.template;

import com.dravanix.model.ITemplate;
import com.dravanix.resolver.IResource;
import com.dravanix.resolver.PathResourceReference;
import com.dravanix.resolver.SpringResourceResolver;
import com.dravanix.server.model.Template;
import com.dravanix.server.persistence.misc.ITemplateRepository;
import com.dravanix.util.Assert;
import com.dravanix.webui.i18n.I18nLanguageResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Template manager implementation. Default templates are loaded from file resources available in the classpath,
 * persisted templates are read from and written to the template repository.
 */
@Log4j2
@Component
public class TemplateManager implements ITemplateManager {

    /**
     * Language codes in file names are exactly two characters, e.g. the "de" in "Welcome_de.vtl".
     */
    private static final int LANGUAGE_SCHEME_LENGTH = 2;

    /**
     * Separates the template name from the language code; only its first occurrence is used.
     */
    private static final String SUFFIX_SEPARATOR = "_";

    /** Template resource resolver **/
    private SpringResourceResolver resourceResolver;

    /** Template repository to store and receive template data to and from **/
    private ITemplateRepository templateRepository;

    /** Language resolver **/
    private I18nLanguageResolver languageResolver;

    /**
     * The classpath* prefix collects matching files from every classpath root, not just the first
     * one found.
     */
    @Value("classpath*:META-INF/config/templates/notification/*vtl")
    private PathResourceReference notificationTemplateHomePath;

    @Value("classpath*:META-INF/config/templates/disclaimer/*txt")
    private PathResourceReference disclaimerTemplateHomePath;

    @Value("classpath*:META-INF/config/templates/hint/*txt")
    private PathResourceReference hintTemplateHomePath;

    /**
     * Charset name used to decode every default template file.
     */
    @Value("${dravanix.encoding.default}")
    private String templateEncoding;

    /** Previously loaded content of the default templates for a specific template type **/
    private final Map<String, List<ITemplate>> cachedDefaultTemplates = new ConcurrentHashMap<>();


    /** {@inheritDoc} */
    @Override
    public List<ITemplate> findAllDefaultTemplatesByType(int templateType) {
        PathResourceReference templatePath;
        String typeName;

        // Type codes are 0 notification, 1 disclaimer and 2 hint; any other value is rejected
        // before the cache is read.
        switch (templateType) {
        case 0:
            templatePath = notificationTemplateHomePath;
            typeName = "notification";
            break;

        case 1:
            templatePath = disclaimerTemplateHomePath;
            typeName = "disclaimer";
            break;

        case 2:
            templatePath = hintTemplateHomePath;
            typeName = "hint";
            break;

        default:
            throw new IllegalArgumentException("No such template type '" + templateType + "'!");
        }

        // The cache key is the type name, so each type's files are read once and then served from
        // memory.
        List<ITemplate> allDefaultTemplates = cachedDefaultTemplates.get(typeName);

        // An empty list is cached but still counts as a miss, so a type with no matching files is
        // scanned again on every call.
        if (CollectionUtils.isEmpty(allDefaultTemplates)) {

            List<? extends IResource> resources;

            try {
                resources = resourceResolver.resolve(templatePath);
            } catch (IOException e) {
                // The IOException is not chained; only the path appears in the message.
                throw new IllegalArgumentException("Template home [" + templatePath + "] is not a valid folder!");
            }

            allDefaultTemplates = new ArrayList<>();

            for (IResource resource : resources) {

                // A malformed file name throws here and aborts the whole type, so nothing is
                // cached for it.
                String templateName = retrieveTemplateName(resource);
                String templateLanguage = retrieveTemplateLanguage(resource);
                String templateBody = retrieveTemplateBody(resource, templateEncoding);

                allDefaultTemplates.add(new Template(templateName, templateLanguage, templateType, templateBody));
            }

            // The get and the put are separate steps, so concurrent first calls may each build a
            // list, and the later put replaces the earlier one.
            cachedDefaultTemplates.put(typeName, allDefaultTemplates);
        }

        // The cached list itself is returned, so all callers of the same type share one instance.
        return allDefaultTemplates;
    }


    /** {@inheritDoc} */
    @Override
    public Set<String> findAllNamesOfWritableTemplates(final int type) {
        // Throws IllegalStateException instead of returning an empty set when nothing is
        // persisted, because findAllTemplates does.
        return findAllTemplates().stream()
                .filter(template -> (template.getTemplateType() == type) && template.isWritableByUser())
                .map(ITemplate::getTemplateName)
                .collect(Collectors.toSet());
    }


    /** {@inheritDoc} */
    @Override
    public List<ITemplate> findAllTemplates() {
        // Read-only view, so callers cannot add or remove entries.
        List<ITemplate> allPersistedTemplates = Collections.unmodifiableList(templateRepository.findAll());

        // An empty repository is an error here, not an empty result.
        if (allPersistedTemplates.isEmpty()) {
            throw new IllegalStateException("No persisted templates found");
        }

        return allPersistedTemplates;
    }


    /** {@inheritDoc} */
    @Override
    public List<String> findLanguagesByTemplateName(int templateType, String templateName) {
        return templateRepository.findAllLanguagesByTemplateNameAndType(templateName, templateType);
    }


    /** {@inheritDoc} */
    @Override
    public String findPasswordPolicyHintByIso6391LanguageCode(String iso6391Language) {
        // A missing hint yields an empty string, but a found template with null content is
        // returned as null.
        ITemplate hintTemplate = findTemplateByName(2, "PasswordPolicyHint", iso6391Language);
        if (hintTemplate != null) {
            return hintTemplate.getContent();
        }

        return "";
    }


    /** {@inheritDoc} */
    @Override
    public String findSecupassPolicyHintByIso6391LanguageCode(String iso6391Language) {
        ITemplate hintTemplate = findTemplateByName(2, "SecupassPolicyHint", iso6391Language);
        if (hintTemplate != null) {
            return hintTemplate.getContent();
        }

        return "";
    }


    /** {@inheritDoc} */
    @Override
    public String findLoginPageInfoByIso6391LanguageCode(String iso6391Language) {
        ITemplate hintTemplate = findTemplateByName(2, "LoginPageInfo", iso6391Language);
        // Unlike the other two hint lookups, null content is also mapped to an empty string.
        if (hintTemplate != null && hintTemplate.getContent() != null) {
            return hintTemplate.getContent();
        }

        return "";
    }


    /** {@inheritDoc} */
    @Override
    public ITemplate findTemplateByName(int templateType, String templateName, String language) {
        // Null or blank names fail here, before the language is resolved.
        Assert.notNullOrEmpty(templateName, "Template name may not be empty or null!");

        // An unsupported language falls back to DEFAULT_LANGUAGE instead of failing.
        if (!languageResolver.isLanguageSupported(language)) {
            language = DEFAULT_LANGUAGE;
        }
        // Lower-cased after the fallback, so the repository is always queried with a lower-case
        // code.
        language = language.toLowerCase();

        ITemplate template =
                templateRepository.findFirstByTemplateNameAndLanguageAndType(templateName, language, templateType);

        // A miss is only logged; the caller receives null and must handle it.
        if (template == null) {
            log.warn("No template found for type '{}', template name '{}', language '{}'",
                    templateType,
                    templateName,
                    language);
        }

        return template;
    }


    /** {@inheritDoc} */
    @Override
    public void registerHintTemplate(ITemplate hintTemplate) {
        throw new NotImplementedException();
    }


    /** {@inheritDoc} */
    @Transactional
    @Override
    public void registerTemplate(ITemplate template) {

        // Only the Template implementation can be saved; any other ITemplate fails with
        // ClassCastException.
        templateRepository.save((Template) template);
        log.info("Registering template {}", template.getTemplateName());
    }


    /** {@inheritDoc} */
    @Transactional
    @Override
    public void replaceDisclaimerTemplate(ITemplate template) {

        // The lookup always uses disclaimer type 1 and the same language fallback as
        // findTemplateByName.
        ITemplate existingTemplate =
                findTemplateByName(1, template.getTemplateName(), template.getLanguage());
        // Any old entry is deleted before a fresh copy is saved; both steps share this method's
        // transaction.
        if (existingTemplate != null) {
            templateRepository.delete((Template) existingTemplate);
        }
        // A new Template is built from the argument's fields, so the caller's object is not the
        // one saved.
        registerTemplate(new Template(template.getTemplateName(),
                                      template.getLanguage(),
                                      template.getTemplateType(),
                                      template.getContent()));
    }


    /**
     * Retrieves template body
     *
     * @param templateResource the resource for the template
     * @param templateEncoding encoding to read from
     * @return the template body as {@link String}
     */
    private String retrieveTemplateBody(IResource templateResource, String templateEncoding) {
        // try-with-resources closes the stream whether reading succeeds or fails.
        try (InputStream templateInput = templateResource.openInputStream()) {
            return IOUtils.toString(templateInput, templateEncoding);
        } catch (IOException e) {
            // The IOException is not attached as the cause.
            throw new IllegalArgumentException("Could not read from [" + templateResource.getAbsolutePath() + "]!");
        }
    }


    /**
     * Retrieve template language from the name
     *
     * @param templateResource the resource for the template
     * @return the template's language
     */
    private String retrieveTemplateLanguage(IResource templateResource) {
        String fileName = templateResource.getName();
        // indexOf returns -1 when the separator is absent, so startIndex is 0 exactly when there
        // is no underscore.
        int startIndex = fileName.indexOf(SUFFIX_SEPARATOR) + 1;

        /* return default language if no language in suffix (TEMPLATENAME.SUFFIX) */
        if (startIndex == 0) {
            return DEFAULT_LANGUAGE;
        }

        // Takes the two characters after the first underscore: "Welcome_de.vtl" gives "de".
        return fileName.substring(startIndex, startIndex + LANGUAGE_SCHEME_LENGTH);
    }


    /**
     * Retrieves the template name from resource.
     *
     * @param templateResource the resource for the template
     * @return the output (without extension)
     * @throws IllegalArgumentException if {@link ITemplate} name is not in correct schema
     *         (filename_de.vm) or (filename.vm)
     */
    private String retrieveTemplateName(IResource templateResource) {
        String fileName = templateResource.getName();
        // The name ends at the first underscore: "Welcome_de.vtl" gives "Welcome".
        int nameEndIndex = fileName.indexOf(SUFFIX_SEPARATOR);

        /* without language part the name ends at the file extension */
        if (nameEndIndex < 0) {
            // For example, "Welcome.vtl" gives "Welcome".
            nameEndIndex = fileName.indexOf('.');
        }

        String templateName = fileName.substring(0, nameEndIndex);

        // A file name starting with the separator or a dot, such as "_de.vtl", has no name and is
        // rejected.
        if (templateName.isEmpty()) {
            throw new IllegalArgumentException("Template name is not in correct format: " + "TEMPLATENAME_LANG.SUFFIX"
                    + " or TEMPLATENAME.SUFFIX");
        }

        return templateName;
    }


    /**
     * Sets disclaimer template home path
     *
     * @param disclaimerTemplateHomePath the disclaimerTemplateHomePath to set
     */
    public void setDisclaimerTemplateHomePath(PathResourceReference disclaimerTemplateHomePath) {
        // None of the path setters clears cachedDefaultTemplates, so a type that is already loaded
        // keeps its earlier content.
        this.disclaimerTemplateHomePath = disclaimerTemplateHomePath;
    }


    /**
     * Sets hint template home path
     *
     * @param hintTemplateHomePath the hintTemplateHomePath to set
     */
    public void setHintTemplateHomePath(PathResourceReference hintTemplateHomePath) {
        this.hintTemplateHomePath = hintTemplateHomePath;
    }


    /**
     * Setter to assign I18N language resolver
     *
     * @param languageResolver the {@link I18nLanguageResolver} to set
     */
    @Autowired
    public void setLanguageResolver(I18nLanguageResolver languageResolver) {
        this.languageResolver = languageResolver;
    }


    /**
     * Sets notification template home path.
     *
     * @param notificationTemplateHomePath the notification template home to set
     */
    public void setNotificationTemplateHomePath(PathResourceReference notificationTemplateHomePath) {

        this.notificationTemplateHomePath = notificationTemplateHomePath;
    }


    /**
     * Sets the resource resolver.
     *
     * @param resourceResolver the resourceResolver to set
     */
    @Autowired
    public void setResourceResolver(@Qualifier("resourceResolver") SpringResourceResolver resourceResolver) {
        this.resourceResolver = resourceResolver;
    }


    /**
     * Sets template encoding to read templates from
     *
     * @param templateEncoding the templateEncoding to set
     */
    public void setTemplateEncoding(String templateEncoding) {
        this.templateEncoding = templateEncoding;
    }


    /**
     * Setter to assign template repository
     *
     * @param templateRepository template repository to set
     */
    @Autowired
    public void setTemplateRepository(ITemplateRepository templateRepository) {
        this.templateRepository = templateRepository;
    }
}
