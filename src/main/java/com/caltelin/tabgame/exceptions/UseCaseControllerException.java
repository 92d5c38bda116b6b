/*
 * Exception raised by use-case controllers. Its three constructors pass a message, a cause, or
 * both straight to DorvarioException.
 */
package com.caltelin.tabgame.exceptions;

import com.dorvario.core.exceptions.DorvarioException;

public class UseCaseControllerException extends DorvarioException {

	private static final long serialVersionUID = -171079012532524293L;

	public UseCaseControllerException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public UseCaseControllerException(String detailMessage)
	{
		super(detailMessage);
	}

	public UseCaseControllerException(Throwable throwable)
	{
		super(throwable);
	}

}
