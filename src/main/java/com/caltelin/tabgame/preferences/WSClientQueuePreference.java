/*
 * Persists a queue of outgoing socket messages, each stored as JSON under its own key, with
 * cachedPrefs mapping a queue id to that key. save numbers a message one above the highest id
 * present, writes it and the key map, and drops the in-memory list. get returns that list, or
 * rebuilds it from storage through init. getFirstItem and removeFirstItem read the head after
 * sorting, and removal deletes a single entry by its id.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.dorvario.websocket.model.SocketMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class WSClientQueuePreference extends AbstractListPreferences {

	private static final String PREFS_NAME = "ws_clientqueue";
	private static final String ACTIVE_PREFS_NAME = "active_ws_ClientQueueItem";
	private static final String PREFS_KEYS = "ws_clientqueuekeys";
	private static final String TIMESTAMP_LAST_Client_Queue_UPDATE = "timestamp_last_ws_clientqueue_update";
	private static WSClientQueuePreference instance;
	private ArrayList<SocketMessage> activeResponse;
	/**
	 * init and save also hold this lock while inside the object's own monitor.
	 */
	private final Object mutex = new Object();
    private final static String LOG_TAG = WSClientQueuePreference.class.getName();
    private final static int INVALID_ID = -1;
    
	public static WSClientQueuePreference getInstance() {
		if (instance == null) {
			instance = new WSClientQueuePreference();
		}
		return instance;
	}
	
	public synchronized ArrayList<SocketMessage> init(Context ctx) {
		
		ArrayList<SocketMessage> resultList = new ArrayList<SocketMessage>();
		synchronized (mutex) {
		
			PreferenceStorage pref = getPref(ctx);
			initHashMap(pref, ctx);
			
			// The list is cached only when keys exist; an empty queue returns a fresh empty list
			// and is read again on every get.
			if (pref != null && cachedPrefs.size() > 0 ) {
				Gson gson = new Gson();
				for (Map.Entry<String, String> entry : cachedPrefs.entrySet()) {
					// A key whose stored JSON is missing parses to null and is skipped.
					SocketMessage item = gson.fromJson(pref.readValue(entry.getValue(), null), SocketMessage.class);			
					if (item != null && !item.toString().equals("")) {
						resultList.add(item);
					}
				}
				activeResponse = resultList;
			}
		
		}
		return resultList;
	}

	public synchronized SocketMessage getFirstItem(Context ctx) {

		ArrayList<SocketMessage> result = get(ctx);

		if (result != null && result.size() > 0) {
		    // Sorts the cached list in place using SocketMessage's own ordering, so callers
		    // holding the list see the new order.
		    Collections.sort(result);
			return result.get(0);
		}
		return null;
	}

	public synchronized int getHighestId(Context ctx) {

		ArrayList<SocketMessage> result = get(ctx);
		// Starting at 0 gives the first saved message id 1. Ids restart from 1 once the queue
		// empties, and removing the highest item lets its id be reused.
		int highestId = 0;

		if (result != null && result.size() > 0) {
			for (SocketMessage item : result) {
				if (item != null) {
					if (item.getQueueId() > highestId) {
						highestId = item.getQueueId();
					}
				}
			}
		}
		return highestId;
	}
	
	public synchronized ArrayList<SocketMessage> get(Context ctx) {

		if (activeResponse != null) {
			return activeResponse;
		}
		
		return init(ctx);
		

	}	
	public synchronized int getSize(Context ctx) {
		
		ArrayList<SocketMessage> result = get(ctx);
		
		if (result != null) {
			return result.size();
		}
		
	
		return 0;
		
	}
	public synchronized Integer save(SocketMessage item, Context ctx) {

      // A missing item or message is not stored, and INVALID_ID (-1) is returned.
      if (item == null || item.getMessage() == null) {
          return INVALID_ID;
      }
  		synchronized (mutex) {
  			Integer highId = getHighestId(ctx);
  			// Example: stored ids 1, 2 and 3 give id 4, which is kept under
  			// "active_ws_ClientQueueItem_4" and mapped from key "4".
  			highId++;
  			item.setQueueId(highId);
  
  			String key = highId.toString();
  			String prefActive = getPrefsActiveName() + "_" + highId;
  			cachedPrefs.put(key, prefActive);
  			
  			Gson gson = new Gson();
  			getPref(ctx).write(prefActive, gson.toJson(item));
  			saveHashMap(ctx);
  			activeResponse = null;
  
  			setCurrentTimeMillisForUpdate(ctx, System.currentTimeMillis());
  			return highId;
  		}
    }

	

    public boolean isEmpty(final Context ctx) {
        ArrayList<SocketMessage> check = get(ctx);
        return (check == null || check.isEmpty());
    }
	
	public void setCurrentTimeMillisForUpdate(Context ctx, long current) {
		getPref(ctx).write(TIMESTAMP_LAST_Client_Queue_UPDATE, current);
	}
	@Override
	public synchronized void clear(Context ctx) {
		super.clear(ctx);
		activeResponse = null;
		setCurrentTimeMillisForUpdate(ctx, 0);
	}
	
	public synchronized void clear(Context ctx, Integer key) {
		// Guards against INVALID_ID, so passing the return value of a rejected save removes
		// nothing.
		if (key > INVALID_ID) {
			super.clear(ctx, String.valueOf(key), getPrefsActiveName() + "_" + key);
			activeResponse = null;
		}
	}
	
	public synchronized SocketMessage removeFirstItem(final Context ctx) {
		SocketMessage result = getFirstItem(ctx);
		if (result != null) {
			clear(ctx, result.getQueueId());
			return result;
		}
		return null;
			
	}
	

	
	@Override
	public String getPrefsKeys() { return PREFS_KEYS; }	

	@Override
	public String getPrefsName() {
		return PREFS_NAME;
	}
	
	@Override
	public String getPrefsActiveName() {
		return ACTIVE_PREFS_NAME;
	}
	
	
}
