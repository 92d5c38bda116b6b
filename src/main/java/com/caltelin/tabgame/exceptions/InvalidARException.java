/*
 * Exception type named for invalid AR input. It only forwards a message, a cause, or both to
 * DorvarioException.
 */
package com.caltelin.tabgame.exceptions;

import com.dorvario.core.exceptions.DorvarioException;

public class InvalidARException extends DorvarioException {
    public InvalidARException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public InvalidARException(String detailMessage)
    {
        super(detailMessage);
    }

    public InvalidARException(Throwable throwable)
    {
        super(throwable);
    }
}
