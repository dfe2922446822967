package com.dravanix.server.manager.state;

import com.dravanix.exception.InvalidTransitionException;
import com.dravanix.model.IStateManaged;

import java.io.Serializable;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

/**
 * This manager allows the transition from a given state of an object to another one.
 *
 * <p>Check method {@link IStateManager#transitionTo(IStateManaged, int)} to see what exactly is possible.
 */
@Component
@RequiredArgsConstructor
@Log4j2
public class StateManager implements IStateManager, Serializable {

    /**
     * We do not transition the state of the object right away for all cases.
     *
     * <p>It only transits when the new state is one of the possible states of the object and is not lower
     * than the current state.
     *
     * <p>Else, an error is logged and an {@link InvalidTransitionException} is thrown.
     */
    @Override
    public void transitionTo(IStateManaged stateManagedObject, int newState) {

        // Read once before any change, so both error logs and the debug log report the state the
        // object had on entry.
        int state = stateManagedObject.getState();

        // Membership is checked first, so a state that is both unknown and lower than the current
        // one is reported as unknown.
        if (!stateManagedObject.getAllStates().contains(newState)) {

            // Given new state is not supported by that entity

            log.error("Transition from state '{}' to state '{}' for '{}' (Class: '{}' is not possible, " +
                            "because the new state is not contained in the possible states of that entity.",
                    state, newState, stateManagedObject, stateManagedObject.getClass());

            // That is no control flow mechanism, it is an error -> throw unchecked exception
            throw new InvalidTransitionException("Transitioning to a not existing state for that entity is not allowed.");

        } else  if (!isTransitionPossible(state, newState)) {

            // State has a lower value

            log.error("Transition from state '{}' to state '{}' for object '{}' (Class: '{}') is not possible, " +
                            "because the new state has a higher integer value.",
                    state, newState, stateManagedObject, stateManagedObject.getClass());

            // That is no control flow mechanism, it is an error -> throw unchecked exception
            throw new InvalidTransitionException("Transitioning to a lower state is not allowed.");
        } else if (newState != state) {

            // Dig one: Store old state
            stateManagedObject.setOldState(stateManagedObject.getState());

            // Dig two: Actually store the new state
            stateManagedObject.setState(newState);

            log.debug("Transitioned object '{}' (Class: '{}') from state '{}' to state '{}'.",
                    stateManagedObject, stateManagedObject.getClass(), state, newState);
        }
    }

    /**
     * Equal states pass, so a repeat call is accepted and changes nothing, not even the old state.
     * For example, 3 to 3 or 3 to 5 is allowed, while 3 to 2 throws.
     */
    private boolean isTransitionPossible(int currentState, int newState) {
        return newState >= currentState;
    }
}
