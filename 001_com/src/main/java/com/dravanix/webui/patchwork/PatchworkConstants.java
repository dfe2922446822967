/*
 * Names the XML attributes and elements read from patchwork layout files; ATTR_LAYOUT and
 * ELEM_LAYOUT hold the same value.
 */
package com.dravanix.webui.patchwork;

public interface PatchworkConstants {

    String ATTR_EXTENDS = "extends";
    String ATTR_NAME = "name";
    String ATTR_DESCRIPTION = "description";
    String ATTR_TEMPLATE = "template";
    String ATTR_CALLABLE = "callable";
    String ATTR_LAYOUT = "layout";
    String ATTR_VALUE = "value";
    String ELEM_INCLUDE = "include";
    String ELEM_LAYOUT = "layout";
    String ELEM_PROPERTY = "property";

}
