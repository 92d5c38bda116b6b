package com.dorvario.core.exceptions;

/**
 * Base class of the checked exceptions of the Dorvario libraries and the app.
 */
public class DorvarioException extends Exception {

    private static final long serialVersionUID = 5204862871046362207L;

    public DorvarioException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DorvarioException(String detailMessage) {
        super(detailMessage);
    }

    public DorvarioException(Throwable throwable) {
        super(throwable);
    }
}
