/*
 * Contract for layout payloads: their main body elements and layout type.
 */
package com.dravanix.notification.domain.template.model;

public interface TemplateLayoutTypeData {

    TemplateLayoutTypeMainBodyData getStereoTypeMainBodyData();

    TemplateLayoutType getLayoutType();
}
