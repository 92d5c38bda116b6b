package com.dorvario.websocket.interfaces;

/**
 * Interface to be implemented by all classes that should be notified when the websocket opens or closes.
 */
public interface ISocketConnectionHandler {
	/**
	 * Should be executed if websocket is opened
	 */
	void onOpen();

	/**
	 * Should be executed if websocket is closed
	 */
	void onClose();
}
