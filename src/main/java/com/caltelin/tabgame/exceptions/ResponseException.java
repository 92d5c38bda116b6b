/*
 * Exception for a failed response. Its three constructors forward a message, a cause, or both
 * unchanged to DorvarioException.
 */
package com.caltelin.tabgame.exceptions;

import com.dorvario.core.exceptions.DorvarioException;

public class ResponseException extends DorvarioException {

	private static final long serialVersionUID = -2321388588736067260L;

	public ResponseException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public ResponseException(String detailMessage)
	{
		super(detailMessage);
	}

	public ResponseException(Throwable throwable)
	{
		super(throwable);
	}

}
