package com.dravanix.model;

/**
 * An entity that records who created it and when (epoch millis).
 */
public interface ICreationAware extends IEntity {

    String getCreatedBy();

    Long getCreatedDate();
}
