package com.dravanix.server.init;

import com.dravanix.model.ITemplate;
import com.dravanix.server.manager.template.ITemplateManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Generated;
import lombok.extern.log4j.Log4j2;

import org.springframework.transaction.annotation.Transactional;

@Log4j2
public abstract class TemplateInitializer implements IStartupInitializer {

    private ITemplateManager templateManager;

    private final Map<String, Set<String>> templateNameAndLanguagesMap = new HashMap<>();

    protected abstract int getTemplateType();

    protected TemplateInitializer(ITemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    @Override
    @Transactional
    public void init() {
        List<ITemplate> defaultTemplates = templateManager.findAllDefaultTemplatesByType(getTemplateType());
        log.info("Found #{} templates to initialize", defaultTemplates.size());
        defaultTemplates.forEach(this::initForEachTemplate);
        overrideAllTemplatesNotWritableByUser(defaultTemplates);
        templateNameAndLanguagesMap.clear();
    }

    private void overrideAllTemplatesNotWritableByUser(List<ITemplate> defaultTemplates) {
        defaultTemplates.stream()
                .filter(t -> !t.isWritableByUser())
                .forEach(dt -> {
                    ITemplate overridenTemplate = templateManager.findTemplateByName(dt.getTemplateType(), dt.getTemplateName(), dt.getLanguage());
                    overridenTemplate.setTemplateContent(dt.getContent());
                    templateManager.registerTemplate(overridenTemplate);
                });
    }

    private void initForEachTemplate(ITemplate defaultTemplate) {
        int templateType = defaultTemplate.getTemplateType();
        String templateName = defaultTemplate.getTemplateName();
        String templateLanguage = defaultTemplate.getLanguage();
        Set<String> templateLanguages;

        if (!templateNameAndLanguagesMap.containsKey(templateName)) {
            List<String> lang = templateManager.findLanguagesByTemplateName(templateType, templateName);
            templateLanguages = new HashSet<>(lang);
            templateNameAndLanguagesMap.put(templateName, templateLanguages);
        } else {
            templateLanguages = templateNameAndLanguagesMap.get(templateName);
        }

        if (!templateLanguages.contains(templateLanguage)) {
            templateManager.registerTemplate(defaultTemplate);
        }
    }

    @Generated
    public void setTemplateManager(final ITemplateManager templateManager) {
        this.templateManager = templateManager;
    }
}
