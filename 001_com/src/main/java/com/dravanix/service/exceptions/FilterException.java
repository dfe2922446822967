/*
 * Unchecked exception whose message joins field and value; for example, field status with value x
 * gives "Filter error status: x".
 */
package com.dravanix.service.exceptions;

public class FilterException extends RuntimeException {

    public FilterException(final String filterField, final String filterValue) {
        super("Filter error " + filterField + ": " + filterValue);
    }

}
