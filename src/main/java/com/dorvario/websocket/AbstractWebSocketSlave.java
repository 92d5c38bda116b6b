/*
 * Base for a WebSocket client wrapper that keeps a sender, a logged-in flag and a 10-second
 * reconnect timer. Connection callbacks drive the timer: onClose starts it, and onOpen stops it
 * and, when logged in, calls shouldDoOnOpen. login and logout start and stop the timer around the
 * abstract doLogin and doLogout. Messages, queue counts and reconnects are passed on to sender.
 * addGeneralDataNeededForEachRequest stamps each outgoing JSON with an event and a token,
 * preferring the one-shot overrides.
 */
package com.dorvario.websocket;

import android.util.Log;

import com.dorvario.core.timer.AbstractTimer;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.ISocketConnectionHandler;
import com.dorvario.websocket.interfaces.ISocketObserver;
import com.dorvario.websocket.model.SocketMessage;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractWebSocketSlave implements ISocketConnectionHandler, ISocketObserver, IOnSocketMessage, AbstractSocketClient.IOnSocketRestartConnectionListener {

    private static final String LOG_TAG = "AbstractWebSocketSlave";
    protected static final String KEY_EVENT = "event";
    private static final String KEY_TOKEN = "token";
    /**
     * One-shot overrides read by the next addGeneralDataNeededForEachRequest and reset to null
     * there.
     */
    protected String TOKEN_TO_USE_ONCE = null;
    protected Integer EVENT_ID_TO_USE_ONCE = null;

    protected AbstractSocketClient sender;

    private AbstractTimer timer;
    protected final Object wsMessageMutex = new Object();

    private boolean isLoggedIn = false;
    protected LinkedList<IOnSocketMessage> wsMessageListener = new LinkedList<>();


    protected AbstractWebSocketSlave() {
    }


    @Override
    public void onOpen() {
        stopReconnectTimer();
        if (isLoggedIn) {
            shouldDoOnOpen();
        }
    }

    @Override
    public void onClose() {
        Log.e(LOG_TAG, "Connection lost-need reconnect");
        startReconnectTimer();
    }

    public void registerSocketMessageListener(IOnSocketMessage lisener) {
        //allows only ONE registered listener
        synchronized (wsMessageMutex) {
            // Clearing first keeps at most one listener: registering B after A drops A.
            wsMessageListener.clear();
            wsMessageListener.add(lisener);
        }
    }

    public void unregisterSocketMessageListener(IOnSocketMessage lisener) {
        synchronized (wsMessageMutex) {
            wsMessageListener.remove(lisener);
        }
    }


    public boolean isConnected() {
        return (sender != null && sender.isConnected.get());
    }

    public abstract int getEventId();

    public abstract String getToken();

    public final void login(String newToken, int eventId) {
        // The login is recorded even while disconnected. The timer then reconnects, and onOpen
        // calls shouldDoOnOpen because isLoggedIn is true.
        startReconnectTimer();

        if (isConnected()) {
            doLogin(newToken, eventId);
        }

        isLoggedIn = true;
    }

    public final void logout(String token, int oldEventId) {
        stopReconnectTimer();
        doLogout(token, oldEventId);

        isLoggedIn = false;
    }

    protected abstract void doLogout(String token, int oldEventId);

    protected abstract void doLogin(String newToken, int eventId);

    protected abstract void shouldDoOnOpen();

    public abstract boolean allowReconnect();

    private void startReconnectTimer() {
        // The early return keeps repeated onClose calls from restarting the 10-second wait. A new
        // timer is made only when allowReconnect is true and the socket is down.
        if (timer != null && timer.isRunning())
            return;

        stopReconnectTimer();

        if (allowReconnect() && !isConnected()) {
            timer = new AbstractTimer(10_000L) {
                @Override
                public void onPerform() {
                    Log.e(LOG_TAG, "Trying to reconnect to WebSocket after 10 seconds.");
                    reconnectSocket();
                }
            };


            timer.start();
        }
    }


    protected void stopReconnectTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public int getMessageCountInQueue() {
        // Returns 0 when no sender has been set.
        if (sender != null) {
            return sender.count();
        } else {
            return 0;
        }
    }

    public void sendPlainText(final SocketMessage message) {
        // sender must be set before this and the following forwarding calls, since each uses it
        // directly.
        sender.sendMessage(message);
    }

    public void addMessageToQueueIfNotDouble(final SocketMessage message) {
        sender.addMessageToQueueIfNotDouble(message);
    }


    public void disconnect() {
        sender.disconnect();
    }


    public void reconnectSocket() {
        sender.reconnectSocket();
    }

    protected synchronized JSONObject addGeneralDataNeededForEachRequest(JSONObject data) {
        // Whether TOKEN_TO_USE_ONCE is set decides both fields. Example: with TOKEN_TO_USE_ONCE
        // "t" and EVENT_ID_TO_USE_ONCE 7, the method puts event 7 and token t, then clears both,
        // so the next call uses getEventId and getToken. synchronized stops two threads from using
        // the same override.
        try {
            //put user->token, event for any request
            if (getToken() == null) {
                Log.e(LOG_TAG, "+++++token is null+++++");
            }

            if (TOKEN_TO_USE_ONCE != null) {
                data.put(KEY_EVENT, EVENT_ID_TO_USE_ONCE);
                EVENT_ID_TO_USE_ONCE = null;
            } else {
                data.put(KEY_EVENT, getEventId());
            }
            if (TOKEN_TO_USE_ONCE != null) {
                data.put(KEY_TOKEN, TOKEN_TO_USE_ONCE);
                TOKEN_TO_USE_ONCE = null;
            } else {
                data.put(KEY_TOKEN, getToken());
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and data is returned with whatever keys were put
            // before it.
            Log.e(LOG_TAG, "", e);
        }
        return data;
    }


}
