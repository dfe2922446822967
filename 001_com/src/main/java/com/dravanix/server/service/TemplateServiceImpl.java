/*
 * Exposes template lookups and template writes behind Spring method security, and passes each call
 * on to the template manager. Most reads return the manager's result directly. findTemplateByName
 * is the exception: it maps the found template to a TemplateDTO through the assembler inherited
 * from BaseService. Writes go the other way, mapping the incoming template to the server Template
 * model before the manager sees it. Registering a hint template runs two checks in a fixed order,
 * type first and then writability, through the private registerTemplate.
 */
package com.dravanix.server.service;

import com.dravanix.dto.TemplateDTO;
import com.dravanix.model.ITemplate;
import com.dravanix.server.manager.template.ITemplateManager;
import com.dravanix.server.model.Template;
import com.dravanix.service.ITemplateService;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("templateService")
@AllArgsConstructor
public class TemplateServiceImpl extends BaseService implements ITemplateService {
    /**
     * This is the only field declared here, so the Lombok-generated constructor takes the template
     * manager as its single argument; the setter below can replace it later.
     */
    private ITemplateManager templateManager;

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('config.group.templating') and hasRole('ROLE_ADMIN')")
    public Set<String> findAllNamesOfWritableTemplates(final int templateType) {
        // Both roles are required because the expression joins them with "and"; the other template
        // reads require ROLE_UI_USER instead of ROLE_ADMIN.
        return this.templateManager.findAllNamesOfWritableTemplates(templateType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('config.group.templating') and hasRole('ROLE_UI_USER')")
    public List<String> findLanguagesByTemplateName(final int templateType, final String templateName) {
        return this.templateManager.findLanguagesByTemplateName(templateType, templateName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public String findPasswordPolicyHintByIso6391LanguageCode(final String iso6391LanguageCode) {
        // The three hint and login-page lookups are open to ROLE_ANONYMOUS, so they can be called
        // before anyone signs in; the language code is passed on unchanged.
        return this.templateManager.findPasswordPolicyHintByIso6391LanguageCode(iso6391LanguageCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public String findSecupassPolicyHintByIso6391LanguageCode(final String iso6391LanguageCode) {
        return this.templateManager.findSecupassPolicyHintByIso6391LanguageCode(iso6391LanguageCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public String findLoginPageInfoByIso6391LanguageCode(final String iso6391LanguageCode) {
        return this.templateManager.findLoginPageInfoByIso6391LanguageCode(iso6391LanguageCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('config.group.templating') and hasRole('ROLE_UI_USER')")
    public ITemplate findTemplateByName(final int templateType, final String name, final String iso6391LanguageCode) {
        final ITemplate template = this.templateManager.findTemplateByName(templateType, name, iso6391LanguageCode);
        // The manager's result is copied into a TemplateDTO, so the caller receives the DTO type
        // rather than the server model object.
        return this.dtoAssembler.map(template, TemplateDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('config.group.templating') and hasRole('ROLE_ADMIN')")
    public void registerHintTemplate(final ITemplate template) {
        // template type 2 is the hint template
        if (2 == template.getTemplateType())
            this.registerTemplate(template);
        else
            throw new IllegalArgumentException("Template is not of type 'hint'!");
    }

    /* Register User Defined Templates */
    private void registerTemplate(final ITemplate template) {
        // This is reached only after registerHintTemplate has confirmed the type, so a template of
        // the wrong type fails there before writability is checked; when either check fails, the
        // manager is never called.
        if (template.isWritableByUser()) {
            // The template is converted to the server Template model because the manager's
            // registerTemplate receives that class rather than the caller's ITemplate.
            final ITemplate mappedTemplate = this.dtoAssembler.map(template, Template.class);
            this.templateManager.registerTemplate(mappedTemplate);
        } else
            throw new IllegalArgumentException("Template is not writable by user!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('config.group.templating') and hasRole('ROLE_ADMIN')")
    public void replaceDisclaimerTemplate(final ITemplate disclaimerTemplate) {
        // Unlike hint registration, there is no type or writability check here: any template
        // passed in is mapped and handed to the manager for replacement.
        final ITemplate mappedTemplate = this.dtoAssembler.map(disclaimerTemplate, Template.class);
        this.templateManager.replaceDisclaimerTemplate(mappedTemplate);
    }

    /**
     * @param templateManager The {@link ITemplateManager} to set.
     */
    @PreAuthorize("denyAll")
    public void setTemplateManager(final ITemplateManager templateManager) {
        // denyAll on this setter makes every call made through the method-security proxy fail, so
        // only code that reaches the bean directly can swap the manager.
        this.templateManager = templateManager;
    }
}
