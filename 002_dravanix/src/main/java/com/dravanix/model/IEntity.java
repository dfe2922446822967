package com.dravanix.model;

/**
 * Base contract of every persistent entity and its DTO.
 */
public interface IEntity extends IUUIDAware {

    Long getId();

    /**
     * The concrete entity (or DTO) class, used e.g. to name the entity type in server events.
     */
    Class<? extends IEntity> getType();

    /**
     * Breaks links to other entities before the entity is deleted.
     */
    void release();
}
