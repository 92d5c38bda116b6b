/*
 * A process-wide facade that owns one ChatSlave and forwards chat, position, online-status and
 * login calls to it. getInstance creates the single instance lazily. init reads the socket URI
 * from resources and builds the ChatSlave. If a user is logged in and an event response is cached,
 * init also logs in right away. Every forwarding method does nothing while chatSlave is null, so
 * calls made before init has built it have no effect.
 */
package com.caltelin.tabgame.websockets;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dorvario.websocket.AbstractWebSocketMaster;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;

public class WebSocketMaster extends AbstractWebSocketMaster {

	private final static String LOG_TAG=WebSocketMaster.class.getSimpleName();
	private static WebSocketMaster instance;
	/**
	 * Static, so it also serves as the once-only guard for init across the process.
	 */
	private static String wsChatURI;

	/**
	 * Null until init runs. It is the only client this class holds, so every forwarded call and
	 * count goes through it.
	 */
	private ChatSlave chatSlave;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static WebSocketMaster getInstance(){
		if(instance==null){
			instance=new WebSocketMaster();
		}
		return instance;
	}

	@Override
	protected void init(){
		// Once the URI is set, later init calls do nothing. If the app context is null the URI
		// stays null: a ChatSlave is still built with it, and the next init call runs this block
		// again and replaces that slave.
		if(wsChatURI==null){
			final Context context=TabtourApp.getAppContext();
			if (context != null) {
				wsChatURI = context.getString(R.string.target_websocket_uri);
			}
			Log.d(LOG_TAG, "init WebSocket: wsChatURI: " + wsChatURI);
			chatSlave=new ChatSlave(wsChatURI);
			// Automatic login needs both a logged-in user and a cached event response; otherwise
			// no login is made here.
			if (SettingsPreference.isLoggedIn() && EventPreference.getInstance().getEventResponse() != null) {
				login(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent(),
						(EventPreference.getInstance().getEventResponse() != null));
			}
		}
	}

	@Override
	public void registerWebSocketMessageListener(IOnSocketMessage listener) {
		if(chatSlave!=null){
			chatSlave.registerSocketMessageListener(listener);
		}
	}

	@Override
	public void unregisterWebSocketMessageListener(IOnSocketMessage listener) {
		if(chatSlave!=null){
			chatSlave.unregisterSocketMessageListener(listener);
		}
	}


	@Override
	public void doLogin(String newToken, int newEventId) {
		if (this.chatSlave != null) {
			this.chatSlave.login(newToken, newEventId);
		}
	}

	@Override
	public void doLogout(String oldToken, int oldEventId){
		if(chatSlave!=null){
			chatSlave.logout(oldToken, oldEventId);
		}
	}

	@Override
	public void disconnect(){
		if(chatSlave!=null){
			chatSlave.disconnect();
		}
	}

	@Override
	public void doReconnect() {
		if(chatSlave!=null){
			chatSlave.reconnectSocket();
		}
	}
	
	@Override
	public int getTotalMessageCountInQueue() {
		// Counts only chat messages because chatSlave is the sole client, and returns 0 before
		// init.
		return getChatMessageCountInQueue();
	}
	
	private int getChatMessageCountInQueue() {
		int result = 0;
		if (chatSlave != null) {
			result = chatSlave.getMessageCountInQueue();
		}
		return result;
	}
	
	public void sendOPMessageText(SocketMessage message) {
		if (this.chatSlave != null){
			this.chatSlave.sendOPMessageText(message);
		}
	}
	
	public void sendOPMessageReceived(String text) {
		if (this.chatSlave != null) {
			this.chatSlave.sendOPMessageReceived(text);
		}
	}
	
	public void sendMessageText(SocketMessage message, String chatToken) {
		if (this.chatSlave != null) {
			this.chatSlave.sendMessageText(message, chatToken);
		}
	}
	
	public void createChatRoom(String chatName, Integer[] teams) {
		if (this.chatSlave != null) {
			this.chatSlave.createChatRoom(chatName, teams);
		}
	}
	
	public void leaveChatRoom(String chatToken) {
		if (this.chatSlave != null) {
			this.chatSlave.leaveChatRoom(chatToken);
		}
	}
	
	public void deleteChatRoom(String chatToken) {
		if (this.chatSlave != null) {
			this.chatSlave.deleteChatRoom(chatToken);
		}
	}
	
	public void chatRoomChanged(String chatToken, Integer[] teams) {
		if (this.chatSlave != null) {
			this.chatSlave.chatChanged(chatToken, teams);
		}
	}
	
	public void sendOnlineMessage(boolean isOnline, boolean force) {
		if (this.chatSlave != null) {
			this.chatSlave.sendOnlineMessage(isOnline, force);
		}
	}
	
	public void sendAllOpcallMessage(long timeout) {
		// Also requires a live connection, so an opcall made while disconnected is skipped here
		// rather than passed on.
		if (this.chatSlave != null && this.chatSlave.isConnected()) {
			this.chatSlave.sendAllOpcallMessage(timeout);
		}
	}
	
	public void sendPositionMessage(Location location, float batteryLvl) {
		if (this.chatSlave != null) {
			this.chatSlave.sendPositionMessage(location, batteryLvl);
		}
	}
	
	public void clearMapping() {
		if (this.chatSlave != null) {
			// Resets team positions, then teams, then chat, all on the same slave.
			this.chatSlave.resetTeamPositions();
			this.chatSlave.resetTeams();
			this.chatSlave.resetChat();
		}
	}
}
