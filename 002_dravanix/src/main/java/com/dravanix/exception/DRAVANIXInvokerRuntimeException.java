/*
 * Unchecked exception that only wraps a given throwable as its cause; its message comes from that
 * cause's toString, or is null when the cause is null.
 */
package com.dravanix.exception;

public class DRAVANIXInvokerRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -7861095225308111751L;

    public DRAVANIXInvokerRuntimeException(Throwable throwable) {
        super(throwable);
    }

}
