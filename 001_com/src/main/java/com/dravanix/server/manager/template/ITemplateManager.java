package com.dravanix.server.manager.template;

import com.dravanix.model.ITemplate;
import com.dravanix.service.ITemplateService;

import java.util.List;

/**
 * Manager to handle templates for notifications and disclaimer and hints.
 */
public interface ITemplateManager extends ITemplateService {

    /** Default language **/
    String DEFAULT_LANGUAGE = "en";


    /**
     * Retrieve all templates defined as default by given type.
     *
     * @param templateType type of template
     * @return list of default template
     */
    List<ITemplate> findAllDefaultTemplatesByType(int templateType);


    /**
     * Retrieves all persisted templates.
     * 
     * @return list of persisted templates, never null, throws IllegalStateException if list is empty.
     */
    List<ITemplate> findAllTemplates();


    /**
     * Registers a template by persisting it.
     * 
     * @param template the template to be registered
     */
    void registerTemplate(ITemplate template);

}
