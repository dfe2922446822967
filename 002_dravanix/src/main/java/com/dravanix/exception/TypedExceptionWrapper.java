/*
 * Pairs an exception with its runtime class's fully qualified name.
 */
package com.dravanix.exception;

import lombok.Getter;

public class TypedExceptionWrapper {


    @Getter
    private final Exception exception;
    @Getter
    private final String type;


    public TypedExceptionWrapper(Exception exception) {
        this.exception = exception;
        // A null exception throws NullPointerException here.
        this.type = exception.getClass().getName();
    }
}
