/*
 * Keeps a logged-in flag around socket operations that subclasses supply. login passes on to
 * doLogin only when its checks pass and no login is active. reconnect passes on only while logged
 * in. logout always passes on and then clears the flag. The class also holds the current team,
 * which starts as a default WebSocketTeam.
 */
package com.dorvario.websocket;

import android.util.Log;

import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.WebSocketTeam;

public abstract class AbstractWebSocketMaster {

    private static final String LOG_TAG = "AbstractWebSocketMaster";
    private boolean isLoggedIn = false;
    private WebSocketTeam myTeam = new WebSocketTeam(0, "", "", true,false);

    public AbstractWebSocketMaster() {
        // init runs from this constructor, so it runs before any subclass field initializers or
        // constructor body.
        init();
    }

    protected abstract void init();

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void login(String newToken, int eventId, boolean eventExists) {
        Log.d(LOG_TAG, "--do login: " + !isLoggedIn);
        // A second login with a valid token is ignored until logout or setLoggedOut clears the
        // flag. Event id 0, a null or empty token, or eventExists false also skips the login.
        if (newToken == null || newToken.isEmpty() || eventId == 0 || !eventExists || isLoggedIn) {
            //nothing to do here
            return;
        }

        doLogin(newToken, eventId);
        isLoggedIn = true;
    }

    public void reconnect(){
        if(!isLoggedIn)
            return;

        doReconnect();
    }

    public void logout(String token, int oldEventId) {
        doLogout(token, oldEventId);

        // The flag is cleared after doLogout returns, whatever the subclass did.
        this.isLoggedIn = false;
    }

    public void setLoggedOut()
    {
        this.isLoggedIn = false;
    }

    protected abstract void doLogin(String newToken, int eventId);
    public abstract void doReconnect();
    protected abstract void doLogout(String token, int oldEventId);

    public abstract void disconnect();

    public abstract int getTotalMessageCountInQueue();

    public void setMyTeam(WebSocketTeam team) {
        this.myTeam = team;
    }
    public WebSocketTeam getMyTeam()
    {
        return myTeam;
    }

    public abstract void registerWebSocketMessageListener(IOnSocketMessage lisener);

    public abstract void unregisterWebSocketMessageListener(IOnSocketMessage lisener);
}
