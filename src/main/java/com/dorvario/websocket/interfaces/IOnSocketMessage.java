package com.dorvario.websocket.interfaces;

import org.json.JSONObject;

/**
 * Interface to be implemented by all classes that should be able to register as a listener for socket messages.
 */
public interface IOnSocketMessage {
    void onTextMessage(JSONObject data);
}
