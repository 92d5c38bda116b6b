package com.dorvario.core.exceptions;

/**
 * Thrown when a controller (e.g. a storage operation) fails.
 */
public class ControllerException extends DorvarioException {

    private static final long serialVersionUID = -4300623118233384785L;

    public ControllerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
