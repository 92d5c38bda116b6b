/*
 * Base activity that shared screens extend to handle crash notice, the web socket lifecycle,
 * operator-call ("opcall") alerts, chat badge counts and finish-text checks. onCreate compares a
 * crash flag with the last create time. onStart, after a return from background, re-announces the
 * player and re-evaluates quests. onResume registers for socket messages, shows unread opcalls
 * from the chat database, reconnects and replays dialogs queued through the setShouldShow methods.
 * Socket opcall messages and stored opcalls both end in showAlertOperator on the UI thread. Each
 * chat-database method opens its own helper and database and closes them in a finally block.
 */
package com.caltelin.tabgame;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.ISocketObserver;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.EventListPreference;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventListResponse;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.LoginUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends AbstractContentActivity implements IOnSocketMessage, ISocketObserver {
	
	private static final String LOG_TAG = "BaseActivity";

	/**
	 * Cleared in onPause through setWaypointListResponseClb(null), so a paused activity keeps no
	 * waypoint callback.
	 */
	protected IWaypointResponseCallback waypointListResponseClb = null;

	/**
	 * Root view that onDestroy passes to unbindDrawables; subclasses whose layout root has another
	 * id must call setLayoutRootId before destruction.
	 */
	private int layoutRootId = R.id.root;

	/**
	 * Set with waypointIdForAnswer and isWrongAACText by setShouldShowAfterAnswerText, then read
	 * and cleared in the next onResume, so the dialog shows once.
	 */
	private boolean showAfterAnswerDialog;

	private int waypointIdForAnswer = 0;

	private boolean isWrongAACText;
	
	private int waypointIdForInfo = 0;

	/**
	 * Paired with waypointIdForInfo; set by setShouldWaypointInfoDialog and consumed once in
	 * onResume.
	 */
	private boolean showInfoTextDialog;

    /**
     * Stops checkFinishText from showing the finish text twice while the activity stays resumed;
     * onResume resets it to false.
     */
    private boolean showFinishTextOnce = false;


	public void setLayoutRootId(int rootId) {
		layoutRootId = rootId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  Log.i(LOG_TAG, "Process ID: "+android.os.Process.myPid());
		
		String crashMessage = "";
		
		
		// The crash flag is read from preferences, so a crash in an earlier process is still seen
		// here.
		if(SettingsPreference.getAppCrashed()){
			//the App crashed since last onCreate Call
			Log.e(LOG_TAG, String.valueOf(SettingsPreference.getLastOnCreateActionTime()));
			Log.e(LOG_TAG, String.valueOf(System.currentTimeMillis()));
			Log.e(LOG_TAG, String.valueOf(SettingsPreference.getLastOnCreateActionTime() - System.currentTimeMillis() <= 1000*60));
			
			
			// The difference is taken as an absolute value and compared with ten minutes (600000
			// ms). A create five minutes after the last one gives 300000, which is within the
			// limit, so the message is shown.
			if(Math.abs(System.currentTimeMillis() - SettingsPreference.getLastOnCreateActionTime()) <= 1000*60*10){
				
				crashMessage = getString(R.string.crash_message);
				
				
				Util.showAlertOkay(TabtourApp.getCurrentActivity(), crashMessage, "");
			}
			
			// Cleared whether or not the message was shown, so one crash is reported at most once.
			SettingsPreference.setAppCrashed(false);	
		}
			
		// Stored before super.onCreate so the next crash check measures from this create.
		SettingsPreference.setLastOnCreateActionTime(System.currentTimeMillis());

		super.onCreate(savedInstanceState);
	}
	


	@Override
    protected void onDestroy() {
		// Runs before super.onDestroy while the view tree can still be found by id.
		unbindDrawables(findViewById(layoutRootId));
		
		super.onDestroy();
		
		
		System.gc();
	}

	/**
	 * Walks a view tree depth first, removing drawable callbacks and click listeners so views do
	 * not keep references. Any Exception or Error, including out-of-memory errors, is logged and
	 * not rethrown.
	 */
	public static void unbindDrawables(View view)
    {
		try{
			if(view != null){
		        if (view.getBackground() != null) 
		        { 
		            view.getBackground().setCallback(null); 
		        } 
		        
		        // AdapterView throws if setOnClickListener is called on it, so its item listener
		        // is cleared instead.
		        if(view instanceof AdapterView<?>){
		        	((AdapterView<?>)view).setOnItemClickListener(null);
		        }else
		        	view.setOnClickListener(null); 
		        
		        if(view instanceof ImageView){
		  
		        	if (((ImageView)view).getDrawable() != null) 
			        { 
		        		((ImageView)view).getDrawable().setCallback(null); 
			        }
		        } 
		
		        // Additional methods if needed
		        if(view instanceof ImageView){
			        ((ImageView) view).setImageDrawable(null);
			        view.setBackgroundDrawable(null);
			        
		
			        // View.setBackground exists only from API 16, so older devices rely on the
			        // deprecated call above.
			        if(Build.VERSION.SDK_INT>=16)
			        	view.setBackground(null);
			        view.setBackgroundResource(0);
		
			        ((ImageView) view).setImageBitmap(null);
			        ((ImageView) view).setImageResource(0);

					// Only if it is serious !!
					view.destroyDrawingCache();
		        }
		
		        if (view instanceof ViewGroup)
		        {
					// Children are unbound recursively before this group is handled.
					for ( int i = 0; i < ((ViewGroup) view).getChildCount(); i++ )
						unbindDrawables(((ViewGroup) view).getChildAt(i));

		        	((ViewGroup) view).removeViewInLayout(view);
		        }
	        }
		}catch(Error e){
			Log.e(LOG_TAG, "", e);
		}catch(Exception e){
			Log.e(LOG_TAG, "", e);
		}
		
		
    }
	

	@Override
	protected void onStart() {
		
		super.onStart();

		// The flag is reset first so the block runs once per return from background.
		if (TabtourApp.wasInBackground) {
			TabtourApp.wasInBackground = false;

			WebSocketMaster.getInstance().sendOnlineMessage(true, false);
			
			// The stored last opcall time plus one is sent, so the value passed starts just after
			// that time.
			WebSocketMaster.getInstance().sendAllOpcallMessage(SettingsPreference.getLastOpcallTime()+1);

			QuestListPreference.INSTANCE.evaluateActions();
			QuestListPreference.INSTANCE.evaluateActionTimers();
			
			checkEventTimer();
			
			checkFinishText();
		}
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Lets checkFinishText show the finish text again after each resume.
        showFinishTextOnce = false;
		
      //Check also if the active event needs WebSocket and if the socket needs a reconnect
		if(EventPreference.getInstance().recentEventNeedsWebSocket(this)) {
			registerSocketMessageListener(this);
		}
		
		// Shows opcalls already stored as unread before the socket reconnects.
		showMissedOpcalls();
		
		if (Util.isOnline(this) && SettingsPreference.isLoggedIn() && EventPreference.getInstance().getEventResponse() != null) {
			WebSocketMaster.getInstance().reconnect();
			
			RequestClient.INSTANCE.startQueue();
		}
		
		// Dialogs requested while the activity was not in the foreground are shown here and their
		// flags cleared.
		if(showInfoTextDialog){
			showInfoTextDialog = false;
			Util.showWaypointInfoDialog(waypointIdForInfo);
		}
		
		
		if(showAfterAnswerDialog){
			showAfterAnswerDialog = false;
			Util.showAfterAnswerText(waypointIdForAnswer, isWrongAACText);
		}

	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		try {
			// Runs before the socket check so the callback is cleared even if that check throws.
			setWaypointListResponseClb(null);
			
			if(EventPreference.getInstance().recentEventNeedsWebSocket(this)) {
				unregisterSocketMessageListener(this);
			}
			

		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A handler stored as a serializable extra in the result intent gets the result code and
		// the outcome extra; a null intent skips it.
		NestedActivity.ActivityResultHandler handler = data == null ? null : (NestedActivity.ActivityResultHandler) data
				.getSerializableExtra(NestedActivity.ActivityResultHandler.INTENT_KEY);
		if (handler != null)
			handler.onActivityFinished(resultCode, data.getSerializableExtra(NestedActivity.ActivityResultHandler.INTENT_OUTCOME_KEY));

		// Every result is also offered to the login handler, which checks the request code itself.
		LoginUtil.Companion.onHandleLoginResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		
		Util.singleButtonVibration(this);
		
		super.onBackPressed();
	}


	public void setWaypointListResponseClb(IWaypointResponseCallback clb) {
		waypointListResponseClb = clb;
	}

	/**
	 * Handles only messages whose "type" is "opcall". Each entry in the "message" array needs
	 * "text" and "checksum". An optional "seen" that is missing, null or not a number counts as 0,
	 * so "abc" is shown and "1" is skipped.
	 */
	@Override
	public void onTextMessage(JSONObject message) {
		try {

			if ("opcall".equalsIgnoreCase(message.getString("type"))) {

				JSONArray arr = message.getJSONArray("message");
				int l = arr.length();
				ArrayList<JSONObject> l_ar = new ArrayList<JSONObject>();
				for (int i = 0; i < l; i++)
				{
					l_ar.add((JSONObject) arr.get(i));
				}

				// Entries are shown from last to first, the same order handleMissedOpcalls uses.
				for(int i= l_ar.size() -1; i>=0;i--)
				{
					final String text = l_ar.get(i).getString("text");
					final String checksum = ((JSONObject) l_ar.get(i)).getString("checksum");

					int seen = 0;
					if (((JSONObject) l_ar.get(i)).has("seen")) {
						String seenStr = ((JSONObject) l_ar.get(i)).getString("seen");
						seen = 0;
						try {
							if (seenStr != null) {
								seen = Integer.parseInt(seenStr);
							}
						}
						catch (NumberFormatException ex) {
							seen = 0;
						}
					}

					if (text != null && text.length() > 0 && seen == 0) {

						// Socket callbacks may arrive off the UI thread, so dialogs are posted to
						// it.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showAlertOperator(text, checksum);
								
							}
						});
					}
				}
			}
		} catch (Exception e) {
			// A JSON error in one entry ends processing of the rest of the array.
			Log.e(LOG_TAG, "", e);
		}

	}



	public void setShouldShowAfterAnswerText(int wpId, boolean isWrongAACText) {
	
		showAfterAnswerDialog = true;
		this.waypointIdForAnswer = wpId;
		this.isWrongAACText = isWrongAACText;
		
	}
	
	public void setShouldWaypointInfoDialog(int wpId){
		showInfoTextDialog = true;
		this.waypointIdForInfo = wpId;
	}

	
	protected void showAlertOperator(String message, String checksum){
		Util.showAlertOperator(BaseActivity.this, message, checksum);
	}
	

	/**
	 * Counts unread chat messages and unread opcalls for the current event and updates the two
	 * home-menu badges. It returns early when no event response is stored.
	 */
	protected void showChatNotification() {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse();

		if (eventResponse == null) {
			return;
		}
		ChatDBHelper chatDB = null;
		SQLiteDatabase database = null;
		Cursor cur = null;
		try {

			chatDB = new ChatDBHelper(this);

			database = chatDB.getReadableDatabase();

			Integer eventId = Integer.parseInt(eventResponse.getEventId());
			cur = chatDB.getUnreadChatMessages(database, eventId);
			startManagingCursor(cur);
			int count_chat = cur.getCount();
			
			Cursor opcalls = chatDB.getUnreadOpCallsAsChatMessage(database, eventId);
			int count_opcalls = opcalls.getCount();
			// Closed at once because, unlike cur, this cursor is not managed by the activity.
			opcalls.close();
			
			setNotification(R.id.rl_home_menu_chat_notification, R.id.home_menu_chat_notification_text, count_chat);
			
			setNotification(R.id.rl_home_menu_opcall_notification, R.id.home_menu_opcall_notification_text, count_opcalls);

		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		} finally {
			if (cur != null) {
				stopManagingCursor(cur);
				cur.close();
				database.close();
			}
			if (chatDB != null)
				chatDB.close();
		}

	}


	/**
	 * Updates a badge on the UI thread. The text shows the count up to 98 and "99" for anything
	 * larger, so 150 shows "99". The layout is hidden when the count is 0 or negative. A missing
	 * view is skipped, so layouts without these badges are not affected.
	 */
	private void setNotification(final int id_layout, final int id_text, final int count) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				TextView textField = (TextView) findViewById(id_text);
				
				if(textField != null) {
					if(count < 99) {
						textField.setText(String.valueOf(count)); 
					}else {
						textField.setText("99");
					}
					
				}
				
				View layout = findViewById(id_layout);
				
				if(layout != null) {
					if(count > 0) {
						layout.setVisibility(View.VISIBLE);
					}else
						layout.setVisibility(View.GONE);
				}
				
					
			}
		});
	}


	/**
	 * Reads unread opcall rows for the current event, collects message and checksum pairs in
	 * cursor order, and hands the two parallel lists to handleMissedOpcalls.
	 */
	protected void showMissedOpcalls() {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(this);

		if (eventResponse == null) {
			return;
		}
		ChatDBHelper chatDB = null;
		SQLiteDatabase database = null;
		Cursor cur = null;
		try {

			chatDB = new ChatDBHelper(this);

			database = chatDB.getReadableDatabase();
			Integer eventId = Integer.parseInt(eventResponse.getEventId());
			cur = chatDB.getUnreadOpCalls(database, eventId);
			startManagingCursor(cur);

			if (cur != null) {
				// moveToFirst returns false on an empty cursor, so no rows means no dialogs.
				if(cur.moveToFirst()){
					int count_chat = cur.getCount();
					ArrayList<String> messages = new ArrayList<String>();
					ArrayList<String> checksums = new ArrayList<String>();

					for (int i = 0; i < count_chat; i++) {
						String message = cur.getString(cur.getColumnIndex(ChatDBHelper.COLUMN_MESSAGE));
						String checksum = cur.getString(cur.getColumnIndex(ChatDBHelper.COLUMN_CHECKSUM));
						messages.add(message);
						checksums.add(checksum);
						cur.moveToNext();
					}

					handleMissedOpcalls(messages, checksums);
				}
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		} finally {
			if (cur != null) {
				stopManagingCursor(cur);
				cur.close();
				database.close();
			}
			if (chatDB != null)
				chatDB.close();
		}

	}

	/**
	 * The lists are walked from the end so dialogs appear in arrival order. Entries with a null
	 * message are skipped. Subclasses may override this to present opcalls differently.
	 */
	protected void handleMissedOpcalls(ArrayList<String> messages, ArrayList<String> checksums) {
		//Show as dialog in the order they came in.
		for(int i = messages.size() - 1; i >= 0; i--){
			String message = messages.get(i);
			String checksum = checksums.get(i);
			if (message != null) {
				showAlertOperator(message, checksum);
			}
		}
	}

	/**
	 * Marks all unseen chat messages (non-opcalls) as seen
	 */
	protected void resetChatNotification() {
		// Sets the seen column to 1 on unseen non-opcall rows; the clause has no placeholders, so
		// no arguments are passed.
		resetNotification(ChatDBHelper.COLUMN_SEEN, ChatDBHelper.COLUMN_SEEN + "= 0 AND " + ChatDBHelper.COLUMN_IS_OPCALL + " = 0 ", null);
	}

	/**
	 * Removes a single opcall notification
	 */
	public void resetOpcallNotification(String checksum) {
		// The checksum is bound to the LIKE placeholder; String.valueOf turns a null checksum into
		// the text "null".
		resetNotification(ChatDBHelper.COLUMN_SEEN_AS_OPCALL, ChatDBHelper.COLUMN_SEEN_AS_OPCALL + "= 0 AND " + ChatDBHelper.COLUMN_IS_OPCALL + " = 1 AND " + ChatDBHelper.COLUMN_CHECKSUM + " LIKE ?", new String[] { String.valueOf(checksum) });
	}

	/**
	 * Sets the given seen column to 1 for all rows matching the where clause
	 */
	private void resetNotification(String column, String whereClause, String[] whereArgs) {
		ChatDBHelper chatDBHelper = null;
		SQLiteDatabase database = null;
		try {
			chatDBHelper = new ChatDBHelper(this);

			database = chatDBHelper.getWritableDatabase();;
			
			ContentValues cv = new ContentValues();
		
			cv.put(column, 1);
			
			// The table is named by ChatDBHelper.getDBName(). Rows that do not match are left
			// unchanged.
			database.update(ChatDBHelper.getDBName(), cv, whereClause, whereArgs);
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		} finally {			
			if(database != null)
				database.close();
			if (chatDBHelper != null)
				chatDBHelper.close();
		}
	}
	
	/**
	 * Removes all opcall notifications and mark all existing opcalls as seen
	 */
	protected void resetAllOpcallNotifications() {
		ChatDBHelper chatDBHelper = null;
		SQLiteDatabase database = null;
		try {
			chatDBHelper = new ChatDBHelper(this);

			database = chatDBHelper.getWritableDatabase();
			
			
			ContentValues cv = new ContentValues();
		
			cv.put(ChatDBHelper.COLUMN_SEEN_AS_OPCALL, 1);
			cv.put(ChatDBHelper.COLUMN_SEEN, 1);
			
			// Marks every opcall row as seen in both columns, with no event filter.
			database.update(ChatDBHelper.getDBName(), cv, ChatDBHelper.COLUMN_IS_OPCALL + " = 1 ", null);
			
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		} finally {			
			if(database != null)
				database.close();
			if (chatDBHelper != null)
				chatDBHelper.close();
		}
	}

	/**
	 * With true, deletes the current event's messages using the event's last reset timestamp, and
	 * only when that timestamp is positive. With false, deletes all messages of the event. A
	 * missing event response or a non-numeric id is caught and logged.
	 */
	public void clearChatMessages(boolean use_last_reset_time) {

		ChatDBHelper chatDBHelper = null;
		SQLiteDatabase database = null;
		try {
			chatDBHelper = new ChatDBHelper(this);

			database = chatDBHelper.getWritableDatabase();
			Integer eventId = Integer.parseInt(EventPreference.getInstance().getEventResponse(this).getEventId());
			
			long ts_reset = EventPreference.getInstance().getEventResponse(this).getLastEventResetTimestamp();
		
			
			if(use_last_reset_time){
				if(ts_reset > 0){
					chatDBHelper.deleteChatMessages(database, eventId, ts_reset);
				}
			}else{
				chatDBHelper.deleteChatMessagesByEvent(database, eventId);
			}
			
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		} finally {			
			if(database != null)
				database.close();
			if (chatDBHelper != null)
				chatDBHelper.close();
		}
	}
	
	
	@Override
	public void registerSocketMessageListener(IOnSocketMessage listener) {
	   	// only try to connect to web socket if there is a recent event and only if the recent event needs webSocket
		if(EventPreference.getInstance().recentEventNeedsWebSocket(this) && SettingsPreference.isLoggedIn()) {
			WebSocketMaster.getInstance().registerWebSocketMessageListener(listener);
		}

	}
	
	@Override
	public void unregisterSocketMessageListener(IOnSocketMessage listener) {
		// Unregisters without the event and login check that registration uses.
		WebSocketMaster.getInstance().unregisterWebSocketMessageListener(listener);
	}



	/**
	 * Only updates demo brand visibility.
	 */
	public void showTestDialog() {
		updateDemoBrandVisibility();
		
	}
	

    /**
     * Shows the finish text when the event has ended, or when waypoints exist but none is active
     * and no action timer runs. For example, three waypoints all inactive with no timer show it;
     * with no waypoints at all nothing is shown. It returns early once the text was already
     * displayed.
     */
    public void checkFinishText() {
        if (showFinishTextOnce || EventPreference.getInstance().hasFinishTextDisplayed(this)) {
            return;
        }
        if (EventPreference.getInstance().eventEnded(this)) {
            showFinishTextOnce = true;
            Util.showFinishText(this);
        } else {
            boolean hasActiveWaypoints = QuestListPreference.INSTANCE.hasActiveWayoints();
            boolean hasActiveActionTimer = QuestListPreference.INSTANCE.hasActiveActionTimer();
            if (QuestListPreference.INSTANCE.getAllWaypointListCount() > 0) {
                if (!hasActiveWaypoints && !hasActiveActionTimer) {
                    showFinishTextOnce = true;
                    Util.showFinishText(this);
                }
            }
        }
    }

	/**
	 * Starts the login activity; its result comes back through onActivityResult to LoginUtil.
	 */
	protected void showLoginDialog(final Callback afterLoginSuccessClb) {
		LoginUtil.Companion.startLoginActivity(this);
	}
	
	/**
	 * Loads the player's event list and passes it to postCallback. A logged-out player is sent to
	 * login. Otherwise the PLAYER_EVENTS request runs; a non-null response is saved and passed on,
	 * and a null response falls back to the cached list.
	 */
	protected void loadEvents(final CallbackResponse<EventListResponse> postCallback) {
		
		if (!SettingsPreference.isLoggedIn()) {
			showLoginDialog(new Callback() {
				@Override
				public void call() {
					loadEvents(postCallback);
				}
			});
		} else {
			new SimpleServerRequestController<EventListResponse>(this, UseCase.PLAYER_EVENTS, 
					new CallbackResponse<EventListResponse>() {
						@Override
						public void call(EventListResponse response) {
							if (response != null) {
								EventListPreference.getInstance().saveEventListResponse(response, BaseActivity.this);
								doAfterLoading(response);
							}
							else {
								doAfterLoading(EventListPreference.getInstance().getEventListResponse(BaseActivity.this));
							}
							
						}
						
						private void doAfterLoading(EventListResponse response) {
							if (postCallback != null) {
								postCallback.call(response);
							}
						}
					}
			) {
				@Override
				public EventListResponse createResponse(JsonObject response_json) {
					return new EventListResponse(response_json);
				}
			}.executeSimpleRequest();
		}
	}

	/**
	 * Empty hooks that subclasses override; onStart calls checkEventTimer after a return from
	 * background.
	 */
	public void checkEventTimer() {}
	public void combatSpotHasBeenSolvedBySomeone() {}
}
