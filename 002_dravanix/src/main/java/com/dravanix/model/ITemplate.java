package com.dravanix.model;

/**
 * A stored template (notification, disclaimer or hint) in one language.
 */
public interface ITemplate extends IEntity {

    String getTemplateName();

    String getLanguage();

    /**
     * 0 notification, 1 disclaimer, 2 hint.
     */
    int getTemplateType();

    String getContent();

    void setTemplateContent(String templateContent);

    /**
     * Whether administrators may change the template: true for the types edited in the admin console
     * (0 notification, 1 disclaimer, 2 hint).
     */
    default boolean isWritableByUser() {
        int templateType = getTemplateType();
        return templateType >= 0 && templateType <= 2;
    }
}
