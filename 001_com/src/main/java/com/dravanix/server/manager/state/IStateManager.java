package com.dravanix.server.manager.state;

import com.dravanix.model.IStateManaged;

import java.io.Serializable;

/**
 * Contract for moving managed objects between integer states. A state may only stay equal or rise.
 * A rejected transition is an unchecked error, not a return value, so callers need no error
 * handling for normal use.
 */
public interface IStateManager extends Serializable {
    /**
     * Probably the most important method of that class.
     *
     * <p>To transition from one state to an another, that method should be used and will make sure that when
     * the new state is possible and allowed, the state will be changed. After this operation, the manged object
     * will have a new state.
     *
     * @param iStateManaged The object that is managed and is given as param.
     * @param newState      The new state, as integer value.
     * @throws InvalidTransitionException The new state is not one of the possible states of the managed object,
     *                                    or the manged object goes from a 'higher' object state to a 'lower' one.
     *                                    That is an unchecked exception, because an invalid transition is
     *                                    generally a defect in the program.
     */
    void transitionTo(IStateManaged iStateManaged, int newState);
}
