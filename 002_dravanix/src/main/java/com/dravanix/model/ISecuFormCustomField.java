package com.dravanix.model;

/**
 * A field of a SecuForm.
 */
public interface ISecuFormCustomField extends ICreationAware, INameAware {

    void setName(String name);
}
