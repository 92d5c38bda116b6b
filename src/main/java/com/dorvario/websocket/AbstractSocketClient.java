/*
 * Keeps one WebSocket connection to a fixed URI open and dispatches incoming JSON to subclasses.
 * The constructor builds the socket and registers a connectivity receiver, so open() runs again
 * whenever the network comes back. open() picks an action from the socket's state: it connects
 * once, recreates a closed socket, or starts the message thread once the socket is open. The
 * library callbacks keep the isConnected and isConnecting flags in step. They notify connection
 * listeners and schedule delayed reconnects until a retry limit is reached. Subclasses supply the
 * parsing, queueing and sending of SocketMessage objects, and the run() body of the message
 * thread.
 */
package com.dorvario.websocket;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorvario.connectivity.NetworkStateReceiver;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.ISocketConnectionHandler;
import com.dorvario.websocket.interfaces.ISocketObserver;
import com.dorvario.websocket.model.SocketMessage;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for managing the connection to a socket
 * <p/>
 * Whenever the connection dropped, try to reconnect
 * <p/>
 */
public abstract class AbstractSocketClient extends WebSocketAdapter implements Runnable, ISocketObserver {

    private static final String LOG_TAG = "AbstractSocketClient";

    /**
     * The websocket uri for which we are listening
     */
    private String wsURI = "";
    private Context context;

    // Interfaces and Listeners
    public final Object wsMessageMutex = new Object();
    /**
     * The three mutexes guard different state: incoming-message dispatch with the message listener
     * list, the subclass message queue, and the connection listener list.
     */
    public final Object messageQueueMutex = new Object();
    public final Object wsConnectionMutex = new Object();
    protected LinkedList<IOnSocketMessage> wsMessageListener = new LinkedList<IOnSocketMessage>();
    protected LinkedList<ISocketConnectionHandler> wsConnectionListener = new LinkedList<>();
    /**
     * Only stored here; a single listener, replaced by each registration.
     */
    protected IOnSocketRestartConnectionListener wsRestartConnectionListener;


    private WebSocket webSocket; //connection
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Only set through setRunning, so the thread's run() must mark itself running; otherwise open
     * and onConnected can start another thread.
     */
    private boolean isRunning = false; //whether the message handling thread is running
    /**
     * Set when an asynchronous connect has been requested and cleared on connect, error,
     * disconnect or close, so open() does not issue a second connect while one is pending.
     */
    private AtomicBoolean isConnecting = new AtomicBoolean(false);

    public AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * Consecutive failed reconnects since the last successful connect; retries stop once it passes
     * MAX_RECONNECTS.
     */
    private int reconnects = 0;

    private static final int MAX_RECONNECTS = 10;
    /**
     * Milliseconds a retry thread waits before calling reconnectSocket.
     */
    private static final int RECONNECT_DELAY = 500;

    public interface IOnSocketRestartConnectionListener {
        void onRestartSocketConnection(String reason);
    }

    public AbstractSocketClient(String uri) {
        wsURI = uri;
        initNetworkStateReceiver();
        try {
            WebSocketFactory factory = new WebSocketFactory();
            // A connect attempt fails if it takes longer than 60,000 ms. If socket creation
            // throws, webSocket stays null, and open and sendTextMessage then do nothing.
            factory.setConnectionTimeout(60_000); //60s
            webSocket = factory.createSocket(uri);
            webSocket.addListener(this);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to initiate websocket", e);
        }
    }

    protected String getWsUri() {
        return wsURI;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void open() {
        // disconnect() clears the receiver, so reopening after a disconnect registers a fresh one.
        if (networkStateReceiver == null) {
            initNetworkStateReceiver();
        }
        if (webSocket != null) {
            switch (webSocket.getState()) {
                case CREATED:
                    Log.d(LOG_TAG, "State CREATED: " + wsURI);
                    if (!isConnecting.get()) {
                        webSocket.connectAsynchronously();
                        isConnecting.set(true);
                    }
                    break;
                case CONNECTING:
                    Log.d(LOG_TAG, "State CONNECTING: " + wsURI);
                    isConnecting.set(true);
                    break;
                case OPEN:
                    Log.d(LOG_TAG, "State OPEN: " + wsURI);
                    if (!isRunning) {
                        start();
                    }
                    break;
                case CLOSING:
                    Log.d(LOG_TAG, "State CLOSING:" + wsURI);
                    break;
                case CLOSED:
                    Log.e(LOG_TAG, "State CLOSED: " + wsURI);
                    if (!isConnecting.get()) {
                        Log.d(LOG_TAG, "Reconnect to WS: " + wsURI);
                        try {
                            // A closed library socket cannot be connected again, so recreate()
                            // builds a new one with the same settings and replaces the field
                            // before connecting.
                            webSocket = webSocket.recreate().connectAsynchronously();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Could not recreate webSocket", e);
                        }
                        isConnecting.set(true);
                    }
                    break;
            }
        }
    }

    public void disconnect() {
        // Puts the counter past the limit, so the onDisconnected that follows increments it to 12
        // and, since 12 > 10, schedules no retry.
        reconnects = MAX_RECONNECTS + 1;
        isConnected.set(false);
        isConnecting.set(false);
        if (networkStateReceiver != null) {
            DorvarioCoreApplication.getAppContext().unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
        webSocket.disconnect();
        Log.d(LOG_TAG, "disconnecting");
    }

    private boolean isRunning() {
        return isRunning;
    }


    public void setRunning(boolean b) {
        isRunning = b;
    }

    /**
     * Connects when no connection is up; when connected but no message thread is marked running,
     * it only starts the thread.
     */
    public void reconnectSocket() {
        if (!isConnected.get()) {
            open();

        } else if (!isRunning()) {
            start();
        }
    }


    /**
     * Sent with no check on state; when the socket is not open, the library handles the frame, not
     * this class.
     */
    public void sendTextMessage(String message) {
        if (webSocket != null) {
            webSocket.sendText(message);
        }
    }


    //runnable
    protected void start() {
        new Thread(this).start();
    }

    private void initNetworkStateReceiver() {
        android.content.Context appContext = DorvarioCoreApplication.getAppContext();
        if (appContext != null) {
            Log.i(LOG_TAG, "initNetworkStateReceiver For WebSockets");
            networkStateReceiver = new NetworkStateReceiver();
            networkStateReceiver.addListener(new NetworkStateReceiver.NetworkStateReceiverListener() {

                @Override
                public void networkAvailable() {
                    open();
                }

                @Override
                public void networkUnavailable() {

                }
            });

            //register observer:
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context, so the receiver outlives any single activity
            // until disconnect() unregisters it.
            appContext.registerReceiver(networkStateReceiver, filter);
        } else {
            Log.w(LOG_TAG, "initNetworkStateReceiver FAILED. Offline Uploader doesn't work correctly");
        }
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
        Log.d(LOG_TAG, "Connected to: " + wsURI);
        isConnected.set(true);
        onOpenLoopThrough();
        // A successful connect resets the retry budget, so each later drop gets a full ten
        // attempts again.
        reconnects = 0;
        isConnecting.set(false);

        if (!isRunning) {
            start();   //we got a connection - so start the handleMsg-thread
        }
    }

    @Override
    public void onDisconnected(WebSocket ws, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
        isConnected.set(false);
        isConnecting.set(false);
        webSocket.disconnect();


        // Connection listeners are told about the close on the main thread through a one-off
        // Handler message, while the reconnect logic below continues on the callback thread.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onCloseLoopThrough();
            }


        }.obtainMessage().sendToTarget();

        reconnects++;
        // With reconnects at 3, the count becomes 4, and since 4 ≤ 10 a new thread waits 500 ms
        // and then calls reconnectSocket; once the count reaches 11, only a log line is written.
        if (reconnects <= MAX_RECONNECTS) {
            Log.e(LOG_TAG, "connection lost - retry connect (" + reconnects + ") " + wsURI);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(RECONNECT_DELAY);
                    } catch (InterruptedException ie) {
                        Log.e(LOG_TAG, "", ie);
                    }
                    AbstractSocketClient.this.reconnectSocket();

                }
            }).start();

        } else {
            Log.d(LOG_TAG, "Connection to server lost - retry failed");
        }
    }

    protected void onOpenLoopThrough() {
        for (ISocketConnectionHandler l : wsConnectionListener) {
            l.onOpen();
        }
    }

    protected void onCloseLoopThrough() {
        for (ISocketConnectionHandler l : wsConnectionListener) {
            l.onClose();
        }
    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
        Log.e(LOG_TAG, "WS onError " + wsURI + " \t" + cause.getMessage());

        isConnected.set(false);
        isConnecting.set(false);
        webSocket.disconnect();

    }

    /**
     * This method handles incoming messages from the server.
     */
    @Override public void onTextMessage(WebSocket websocket, String message) throws Exception {
        Log.d(LOG_TAG, "=> wsURI: " + wsURI + " \treceived: " + message);

        // Dispatch holds wsMessageMutex, so it cannot overlap with registering or removing message
        // listeners. Text that is not a JSON object is logged and dropped.
        synchronized (wsMessageMutex) {
            JSONObject response = null;
            try {
                response = new JSONObject(message);

                onTextMessageLoopThrough(response);

            } catch (JSONException e) {
                Log.e(LOG_TAG, "", e);

            }
        }
    }

    protected abstract void onTextMessageLoopThrough(JSONObject response);

    protected abstract void sendMessage(SocketMessage msg);

    protected abstract boolean messageCriteria(SocketMessage msg);

    protected abstract SocketMessage getAndRemoveMessage(SocketMessage message);

    public abstract void addMessageToQueueIfNotDouble(SocketMessage forwardMsg);

    public abstract int count();

    /**
     * Removing before adding keeps each listener in the list only once; registering it again moves
     * it to the end of the list.
     */
    public void registerSocketMessageListener(IOnSocketMessage lisener) {
        synchronized (wsMessageMutex) {
            wsMessageListener.remove(lisener);
            wsMessageListener.add(lisener);
        }
    }

    public void unregisterSocketMessageListener(IOnSocketMessage lisener) {
        synchronized (wsMessageMutex) {
            wsMessageListener.remove(lisener);
        }
    }

    public void registerSocketConnectionListener(ISocketConnectionHandler lisener) {
        synchronized (wsConnectionMutex) {
            wsConnectionListener.remove(lisener);
            wsConnectionListener.add(lisener);
        }
    }

    public void unregisterWebSocketConnectionListener(ISocketConnectionHandler lisener) {
        synchronized (wsConnectionMutex) {
            wsConnectionListener.remove(lisener);
        }
    }


    public void registerSocketRestartListener(IOnSocketRestartConnectionListener lisener) {
        this.wsRestartConnectionListener = lisener;
    }
}
