/*
 * Server event recording a state change of an entity, keeping the old and new state as plain
 * integers.
 */
package com.dravanix.server.event;

import com.dravanix.model.Event;
import com.dravanix.model.IEntity;
import com.dravanix.model.IEventBaseData;

import lombok.Getter;

@Getter
public final class EntityStateChangedServerEvent extends DefaultServerEvent {

    private final String entityUuid;
    private final Class<? extends IEntity> entityType;
    private final int oldState;
    private final int newState;

    public EntityStateChangedServerEvent(IEventBaseData eventBaseData, String entityUuid,
                                         Class<? extends IEntity> entityType, int oldState, int newState) {
        // States are printed as raw numbers: with old state 1 and new state 2, the text ends "from
        // '1' to '2'.". The user address is read from eventBaseData before the parent constructor
        // runs, so a null eventBaseData fails here.
        super("User '"
                + eventBaseData.getUserAddress()
                + "' changed state of '"
                + entityType.getSimpleName()
                + "' ["
                + entityUuid
                + "] from '"
                + oldState
                + "' to '"
                + newState
                + "'."
                , Event.ENTITYSTATECHANGED
                , eventBaseData);
        this.entityUuid = entityUuid;
        this.entityType = entityType;
        this.oldState = oldState;
        this.newState = newState;
    }
}
