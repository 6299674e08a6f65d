package com.ixlaren.txzlapp.common.http;

/**
 * Thrown by ServerAdaptor.doAction when the request cannot be built.
 */
public class IxlarenException extends Exception {
    public IxlarenException(String message, Throwable cause) {
        super(message, cause);
    }
}
