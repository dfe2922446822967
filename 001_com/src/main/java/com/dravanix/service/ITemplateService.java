/*
 * Declares template lookups keyed by an int template type, a template name and a language code,
 * plus hint registration and disclaimer replacement.
 */
package com.dravanix.service;

import com.dravanix.model.ITemplate;

import java.util.List;
import java.util.Set;

public interface ITemplateService extends IService {

    Set<String> findAllNamesOfWritableTemplates(int templateType);

    List<String> findLanguagesByTemplateName(int templateType, String templateName);

    /**
     * The three hint lookups take only the language code and return the text as a plain String.
     */
    String findPasswordPolicyHintByIso6391LanguageCode(String languageCode);

    String findSecupassPolicyHintByIso6391LanguageCode(String languageCode);

    String findLoginPageInfoByIso6391LanguageCode(String languageCode);

    ITemplate findTemplateByName(int templateType, String templateName, String languageCode);

    void registerHintTemplate(ITemplate template);

    void replaceDisclaimerTemplate(ITemplate template);

}
