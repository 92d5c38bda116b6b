package com.dorvario.websocket.interfaces;

/**
 * Interface to be implemented by all classes that should be able to manage listeners for socket messages.
 */
public interface ISocketObserver {
    void registerSocketMessageListener(IOnSocketMessage listener);

    void unregisterSocketMessageListener(IOnSocketMessage listener);
}
