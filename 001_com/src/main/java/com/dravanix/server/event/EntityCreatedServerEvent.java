/*
 * Server event recording that a user created an entity, keeping the entity's id and type.
 */
package com.dravanix.server.event;

import com.dravanix.model.Event;
import com.dravanix.model.IEntity;
import com.dravanix.model.IEventBaseData;

import lombok.Getter;

@Getter
public final class EntityCreatedServerEvent extends DefaultServerEvent {

    private final Class<? extends IEntity> entityType;
    private final String entityUuid;

    public EntityCreatedServerEvent(IEventBaseData eventBaseData, String entityUuid,
                                    Class<? extends IEntity> entityType) {
        // The user address and the simple class name are read before the parent constructor runs,
        // so a null eventBaseData or entityType throws a NullPointerException.
        super("User '" + eventBaseData.getUserAddress() + "' created '" + entityType.getSimpleName() + "' ["
                + entityUuid
                + "]."
                , Event.ENTITYCREATED
                , eventBaseData);
        this.entityUuid = entityUuid;
        this.entityType = entityType;
    }
}
