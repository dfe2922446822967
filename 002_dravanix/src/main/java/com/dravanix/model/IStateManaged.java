package com.dravanix.model;

import java.util.List;

/**
 * An object whose state transitions are checked by the state manager.
 */
public interface IStateManaged extends IStateAware {

    /**
     * All states this object may take, in ascending order.
     */
    List<Integer> getAllStates();
}
