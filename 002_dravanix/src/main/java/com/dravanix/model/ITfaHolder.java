package com.dravanix.model;

/**
 * Holder of the two-factor authentication obligation.
 */
public interface ITfaHolder {

    boolean isTfaObligated();

    void setTfaObligated(boolean tfaObligated);
}
