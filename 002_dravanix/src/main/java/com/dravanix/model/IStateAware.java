package com.dravanix.model;

/**
 * An object with an integer state and the state it had before the last change.
 */
public interface IStateAware {

    int getState();

    void setState(int state);

    int getOldState();

    void setOldState(int oldState);
}
