/*
 * Queues outgoing socket messages in two stores and drains them in a loop while the connection is
 * up. Messages that need an event connection go into the WSClientQueuePreference store and all
 * others into an in-memory queue, and every enqueue calls reconnectSocket. run sends the in-memory
 * head first and falls back to the store's head. It removes a message only after sendTextMessage
 * returns, so a failed send leaves the message at the head for the next pass. messageCriteria
 * decides which store a sent message is removed from, so it must agree with the routing in
 * sendMessage.
 */
package com.caltelin.tabgame.websockets;

import android.util.Log;

import com.dorvario.websocket.AbstractSocketClient;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.preferences.WSClientQueuePreference;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

public class ChatClient extends AbstractSocketClient {

	private final static String TAG="ChatClient";
	private Queue<SocketMessage> messageQueue=new LinkedList<SocketMessage>();


	ChatClient(String wsUri){
		super(wsUri);
		setContext(TabtourApp.getAppContext());
	}

	/**
	 * Drops a message whose text equals any queued message in either store, so two identical
	 * strings lead to one send. Otherwise the message goes through sendMessage.
	 */
	public void addMessageToQueueIfNotDouble(SocketMessage socketMessage){
		for(SocketMessage storedMessage : WSClientQueuePreference.getInstance().get(getContext())){
			if(socketMessage.getMessage().equals(storedMessage.getMessage())){
				return;
			}
		}

		// Iterates a copy of the in-memory queue and skips null entries.
		for(SocketMessage storedMessage : new LinkedList<SocketMessage>(messageQueue)){
			if(storedMessage != null && socketMessage.getMessage().equals(storedMessage.getMessage())){
				return;
			}
		}

		sendMessage(socketMessage);
	}

	public int count(){
		int counter=WSClientQueuePreference.getInstance().getSize(getContext());
		if(messageQueue!=null){
			counter+=messageQueue.size();
		}
		return counter;
	}

	@Override
	protected void sendMessage(SocketMessage socketMessage){
		// Holding the mutex keeps enqueueing from interleaving with the send-and-remove step in
		// run.
		synchronized (messageQueueMutex) {
			if(socketMessage.needEventConnection()){
				WSClientQueuePreference.getInstance().save(socketMessage,getContext());
			}else{
				messageQueue.offer(socketMessage);
			}

			reconnectSocket();
		}
	}



	@Override
	protected SocketMessage getAndRemoveMessage(SocketMessage socketMessage) {
		if(messageCriteria(socketMessage)){
			// Removes the head of the chosen store, not the passed message. The two match only
			// because run peeked that same head under the same mutex.
			return WSClientQueuePreference.getInstance().removeFirstItem(getContext());
		}else{
			return messageQueue.poll();
		}
	}


	protected void onTextMessageLoopThrough(JSONObject joMessage){
		for(IOnSocketMessage onSocketMessage : wsMessageListener){
			onSocketMessage.onTextMessage(joMessage);
		}
	}

	protected boolean messageCriteria(SocketMessage msg){
		return msg.needEventConnection();
	}


	/**
	 * Message-Loop
	 */
	@Override
	public void run() {
		setRunning(true);
		// Loops until both stores are empty. If the socket is not connected it calls open and
		// leaves the loop, so sending resumes only on a later run.
		while (!messageQueue.isEmpty()||!WSClientQueuePreference.getInstance().isEmpty(getContext())) {
			Log.d(TAG, getClass().getSimpleName()+" is running");
			if(isConnected.get()){
				synchronized (messageQueueMutex) {
					SocketMessage sMessage=messageQueue.peek();
					if (sMessage==null)sMessage=WSClientQueuePreference.getInstance().getFirstItem(getContext());
					try{
						if (sMessage!=null && sMessage.getMessage()!=null){
							sendTextMessage(sMessage.getMessage());
							getAndRemoveMessage(sMessage);
							Log.d(TAG, "<= wsURI: " + getWsUri() + " \tsent: " + sMessage.getMessage());
						}
					}catch(RuntimeException e){
						Log.e(TAG, "", e);
					}
				}
				try {
					// The sleep is outside the mutex, so senders can enqueue during the pause.
					Thread.sleep(200); // pause between two sent messages
				} catch (InterruptedException e) {
					Log.e(TAG, "", e);
				}
			}else{
				open();
				break;
			}
		}
		setRunning(false);
	}

}
