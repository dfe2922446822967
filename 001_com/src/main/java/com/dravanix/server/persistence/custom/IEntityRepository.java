/*
 * Contract for finding any entity by uuid within a given entity type.
 */
package com.dravanix.server.persistence.custom;

import com.dravanix.model.IEntity;

public interface IEntityRepository {
    IEntity findByUuidAndType(String uuid, Class<? extends IEntity> type);
}
