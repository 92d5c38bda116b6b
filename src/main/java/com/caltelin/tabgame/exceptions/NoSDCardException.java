/*
 * Exception for a missing SD card. It only passes a message to DorvarioException and has no
 * constructor that takes a cause.
 */
package com.caltelin.tabgame.exceptions;

import com.dorvario.core.exceptions.DorvarioException;

public class NoSDCardException extends DorvarioException {
	private static final String LOG_TAG = NoSDCardException.class.getName();

	private static final long serialVersionUID = 4490286287212404253L;

	public NoSDCardException(String detailMessage) {
		super(detailMessage);
	}

}
