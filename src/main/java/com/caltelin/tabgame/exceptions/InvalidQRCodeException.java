/*
 * Exception for an invalid QR code. It adds nothing beyond passing a message, a cause, or both to
 * DorvarioException, and it declares a fixed serialVersionUID.
 */
package com.caltelin.tabgame.exceptions;

import com.dorvario.core.exceptions.DorvarioException;

public class InvalidQRCodeException extends DorvarioException {

	private static final long serialVersionUID = -2321388588736067260L;

	public InvalidQRCodeException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

    public InvalidQRCodeException(String detailMessage)
    {
        super(detailMessage);
    }

    public InvalidQRCodeException(Throwable throwable)
    {
        super(throwable);
    }
}
