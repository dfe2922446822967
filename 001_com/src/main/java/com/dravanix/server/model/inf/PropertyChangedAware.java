package com.dravanix.server.model.inf;

import com.dravanix.model.IEntity;

/**
 * Interface identifying an entity whose properties are supposed to be
 * observable.
 */
public interface PropertyChangedAware extends IEntity {

}
