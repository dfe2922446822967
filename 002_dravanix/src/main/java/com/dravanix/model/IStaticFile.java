package com.dravanix.model;

/**
 * A file stored in the database, e.g. an image of a SecuForm.
 */
public interface IStaticFile extends ICreationAware {

    String getName();

    void setName(String name);

    String getMimeType();

    byte[] getContent();

    Long getSize();
}
