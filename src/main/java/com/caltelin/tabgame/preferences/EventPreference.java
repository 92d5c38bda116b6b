/*
 * Persists the selected event as JSON in preferences and answers questions about it: labels,
 * location, feature flags and, above all, timing against an estimated server clock. One lazily
 * created instance caches the parsed EventResponse. getEventResponse rebuilds that cache from the
 * stored JSON whenever it is empty, and saveEventResponse and clear empty it, so edits made to the
 * cached object last only until the next save or clear. Server time is the response's time plus
 * the boot-relative time elapsed since setTsbForEventResponse ran, so that call is expected when a
 * response arrives. Start, end, flexible-timer and test-mode checks all build on that estimate,
 * and a last position is stored apart from the event.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.dorvario.core.models.DorvarioDate;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.IndoorMap;
import com.caltelin.tabgame.response.EventResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventPreference extends AbstractPreferences {
	private static final String LOG_TAG = EventPreference.class.getName();
	private static final String PREFS_NAME = "event";
	private static final String ACTIVE_PREFS_NAME = "activeEvent";

	// new event to load
	private static final String CHANGED_EVENT = "changed_event";
	/**
	 * Wall-clock time of the last save; clear resets it to 0, and isEventToRefresh passes this key
	 * to the inherited isToRefresh.
	 */
	private static final String TIMESTAMP_LAST_EVENT_UPDATE = "timestamp_last_event_update";

	/**
	 * The last position uses three keys: latitude and longitude as decimal strings and time as a
	 * long. A time of 0 means no position is stored.
	 */
	private static final String LAST_POSITION_LAT = "LAST_POSITION_LAT";
	private static final String LAST_POSITION_LON = "LAST_POSITION_LON";
	private static final String LAST_POSITION_TIME = "LAST_POSITION_TIME";

	private static final String RECENT_EVENT_IS_BRANDED = "recent_event_is_branded";
	private static final String FINISH_TEXT_DISPLAYED = "FINISH_TEXT_DISPLAYED";
	// elapsed time since system boot when the last EventResponse was received (TSB = Time of SystemBoot)
	private static final String TIMESTAMP_TSB_OF_RESPONSE = "timestamp_tsb_response";

	private static EventPreference instance;
	/**
	 * Parsed form of the stored JSON. Null means it has not been parsed yet or was invalidated,
	 * and the next read refills it.
	 */
	private EventResponse activeResponse;

	public static EventPreference getInstance() {
		if (instance == null) {
			instance = new EventPreference();
		}
		return instance;
	}

	private synchronized EventResponse initEventResponse(Context context) {
		// With nothing saved under the active key the result is null. A stored string that is not
		// a JSON object makes getAsJsonObject throw.
		String strJson = getPref(context).readValue(getPrefsActiveName(), null);
		if (strJson == null) {
			return null;
		}
		JsonParser jp = new JsonParser();
		JsonObject json = jp.parse(strJson).getAsJsonObject();
		activeResponse = new EventResponse(json);
		return activeResponse;
	}

	/**
	 * Returns the cached object when present, otherwise parses and caches the stored JSON, so
	 * repeated calls share one object until a save or clear.
	 */
	public synchronized EventResponse getEventResponse(Context context) {
		if (activeResponse != null) {
			return activeResponse;
		}
		return initEventResponse(context);
	}

	/**
	 * Takes the current activity as context and reads through the same cache as the context
	 * overload.
	 */
	public synchronized EventResponse getEventResponse() {
		return getEventResponse(TabtourApp.getCurrentActivity());
	}

	public boolean isSelectedEventMainEvent(Context context) {
		EventResponse eventResponse = getEventResponse(context);
		if (eventResponse == null) {
			return false;
		}
		return eventResponse.isMainEvent();
	}

	public synchronized void saveEventResponse(EventResponse eventResponse, Context context) {
		if (eventResponse != null) {
			getPref(context).write(getPrefsActiveName(), eventResponse.getJson().toString());
			// Drops the cache so the next read parses the JSON just written instead of returning
			// the older object.
			activeResponse = null;
			long curTime = System.currentTimeMillis();
			setCurrentTimeMillisForEventUpdate(context, curTime);
		}
	}

	/**
	 * Removes the stored event, zeroes its update time, and forgets the last position and the
	 * finish-text flag. The changed-event, branded and boot-time keys are left as they are.
	 */
	public synchronized void clear(Context context) {
		getPref(context).remove(getPrefsActiveName());
		activeResponse = null;
		setCurrentTimeMillisForEventUpdate(context, 0);
		this.clearLastPosition(context);
		getPref(context).remove(FINISH_TEXT_DISPLAYED);

	}

	public boolean isEventToRefresh(Context context) {
		return isToRefresh(context, TIMESTAMP_LAST_EVENT_UPDATE);
	}

	public void setCurrentTimeMillisForEventUpdate(Context context, long currentTimeMillis) {
		getPref(context).write(TIMESTAMP_LAST_EVENT_UPDATE, currentTimeMillis);
	}

	public boolean isNewSelectedEvent(Context context) {
		// False when never written, and clear does not reset it.
		return getPref(context).readValue(CHANGED_EVENT, false);
	}

	public void setNewSelectedEvent(Context context, boolean isNewEvent) {
		getPref(context).write(CHANGED_EVENT, isNewEvent);
	}

	public boolean isEventBranded(Context context) {
		return getPref(context).readValue(RECENT_EVENT_IS_BRANDED, false);
	}

	public void setIsEventBranded(boolean is_branded, Context context) {
		getPref(context).write(RECENT_EVENT_IS_BRANDED, is_branded);
	}

	public void setTsbForEventResponse(Context context) {
		// Stores the elapsed time since boot, which getCurrentServerTimeStamp later subtracts.
		// saveEventResponse does not call this, so callers set it when the response arrives.
		getPref(context).write(TIMESTAMP_TSB_OF_RESPONSE, SystemClock.elapsedRealtime());
	}

	private long getTsbOfEventResponse(Context context) {
		return getPref(context).readValue(TIMESTAMP_TSB_OF_RESPONSE, (long) 0);
	}

	public void setFinishTextDisplayed(Context context, boolean isShown) {
		getPref(context).write(FINISH_TEXT_DISPLAYED, isShown);
	}

	public boolean hasFinishTextDisplayed(Context context) {
		return getPref(context).readValue(FINISH_TEXT_DISPLAYED, false);
	}
	public boolean isGPSDisabled() {
		EventResponse response = EventPreference.getInstance().getEventResponse();
		if (response != null) {
			return response.isGPSDisabled();
		}
		// With no event loaded, GPS counts as disabled.
		return true;
	}
	public Location getLastLocation(Context context) {
		long TIME = getLastPositionTime(context);
		// A stored time of 0 means no position was saved, so the event's start coordinates are
		// used instead, or null when there is no event.
		if (TIME == 0) {
			return getEventLocation(context);
		}
		double LAT = getLastPositionLat(context);
		double LON = getLastPositionLon(context);
		Location loc = new Location("lastPosition");
		loc.setLatitude(LAT);
		loc.setLongitude(LON);
		// A fixed accuracy of 100 meters, the same as getEventLocation uses.
		loc.setAccuracy(100);
		loc.setTime(TIME);
		return loc;
	}

	public Location getEventLocation(Context context) {
		EventResponse event = getEventResponse(context);
		if (event == null) {
			return null;
		} else {
			Location loc = new Location("eventPosition");
			loc.setLatitude(event.getEvstartlat());
			loc.setLongitude(event.getEvstartlon());
			loc.setAccuracy(100);
			// The time is the device clock at the moment of the call, not when the position was
			// measured.
			loc.setTime(System.currentTimeMillis());
			return loc;
		}
	}

	public void setLastPosition(Context context, Location loc) {
		if (loc != null) {
			setLastPositionLat(context, loc.getLatitude());
			setLastPositionLon(context, loc.getLongitude());
			setLastPositionTime(context, loc.getTime());
		}
	}

	public void clearLastPosition(Context context) {
		getPref(context).remove(LAST_POSITION_LAT);
		getPref(context).remove(LAST_POSITION_LON);
		getPref(context).remove(LAST_POSITION_TIME);
	}

	private void setLastPositionLat(Context context, double lat) {
		// Stored as a string and parsed back by the reader, which defaults to 0 when the key is
		// missing.
		getPref(context).write(LAST_POSITION_LAT, Double.valueOf(lat).toString());
	}

	private double getLastPositionLat(Context context) {
		return Double.parseDouble(getPref(context).readValue(LAST_POSITION_LAT, "0"));
	}

	private void setLastPositionLon(Context context, double lon) {
		getPref(context).write(LAST_POSITION_LON, Double.valueOf(lon).toString());
	}

	private double getLastPositionLon(Context context) {
		return Double.parseDouble(getPref(context).readValue(LAST_POSITION_LON, "0"));
	}

	private void setLastPositionTime(Context context, long time) {
		getPref(context).write(LAST_POSITION_TIME, time);
	}

	private long getLastPositionTime(Context context) {
		return getPref(context).readValue(LAST_POSITION_TIME, (long) 0);
	}

	public boolean recentEventNeedsWebSocket(Context context) {
		EventResponse event = getEventResponse(context);
		return recentEventNeedsWebSocket(event);
	}

	public boolean recentEventNeedsWebSocket(EventResponse event) {
		boolean needsWebSocket = false;
		if (event != null) {
			// Any one of op calls, chats or showing players needs the socket; a null event never
			// does.
			if (event.getOpCallsAllowed() || event.getChatsAllowed() || event.isShowPlayers()) {
				needsWebSocket = true;
			}
		}
		return needsWebSocket;
	}

	boolean isOfflineModeAvailable(Context context) {
		EventResponse eventResponse = getEventResponse(context);
		if (eventResponse == null) {
			return false;
		}
		return eventResponse.isOfflineModeAvailable();
	}

	boolean isDownloadingOfflineDataAutomatically(Context context) {
		EventResponse eventResponse = getEventResponse(context);
		if (eventResponse == null) {
			return false;
		}
		return eventResponse.isDownloadingOfflineDataAutomatically();
	}

	public List<IndoorMap> getIndoorMaps(Context context) {
		EventResponse eventResponse = getEventResponse(context);
		if (eventResponse == null) {
			return null;
		}
		return eventResponse.getIndoormaps();
	}

	public String getMapStyle(Context context) {
		EventResponse eventResponse = getEventResponse(context);
		if (eventResponse == null) {
			return "";
		}
		return eventResponse.getMapStyle();
	}

	public String getPointsName(Context context) {
		if (context == null) {
			return "";
		}

		// Unlike the other label getters, this takes the event from the no-argument getter
		// (current activity); the passed context only supplies the fallback string.
		EventResponse eventResponse = getEventResponse();
		// In these label getters, a non-empty label from the server wins; otherwise the bundled
		// string resource is returned.
		if (eventResponse != null && !eventResponse.getCustomPoints().isEmpty()) {
			return eventResponse.getCustomPoints();
		}
		return context.getString(R.string.quest_points);
	}

	public String getCustomInfo(Context context, EventResponse eventResponse) {
		if (context == null) {
			return "";
		}

		if (eventResponse != null && !eventResponse.getCustomInfo().isEmpty()) {
			return eventResponse.getCustomInfo();
		}
		return context.getString(R.string.activity_title_briefing);
	}

	public String getCustomTasks(Context context, EventResponse eventResponse) {
		if (context == null) {
			return "";
		}

		if (eventResponse != null && !eventResponse.getCustomTasks().isEmpty()) {
			return eventResponse.getCustomTasks();
		}
		return context.getString(R.string.activity_title_questlist);
	}


	public String getCustomTaskName(Context context, EventResponse eventResponse) {
		if (context == null) {
			return "";
		}

		// Only this label getter falls back to the stored event when none is passed.
		if (eventResponse == null) {
			eventResponse = getEventResponse(context);
		}
		if (eventResponse != null && !eventResponse.getCustomTaskName().isEmpty()) {
			return eventResponse.getCustomTaskName();
		}
		return context.getString(R.string.quest_task_name);
	}

	public String getCustomMap(Context context, EventResponse eventResponse) {
		if (context == null) {
			return "";
		}

		if (eventResponse != null && !eventResponse.getCustomMap().isEmpty()) {
			return eventResponse.getCustomMap();
		}
		return context.getString(R.string.activity_title_map);
	}

	public String getCustomHighScore(Context context, EventResponse eventResponse) {
		if (context == null) {
			return "";
		}

		if (eventResponse != null && !eventResponse.getCustomHighScore().isEmpty()) {
			return eventResponse.getCustomHighScore();
		}
		return context.getString(R.string.activity_title_highscore);
	}

	public String getCustomTaskCheckIn(Context context, EventResponse eventResponse) {
		if (context == null) {
			return "";
		}

		if (eventResponse != null && !eventResponse.getCustomTaskCheckIn().isEmpty()) {
			return eventResponse.getCustomTaskCheckIn();
		}
		return context.getString(R.string.quest_aktiv);
	}

	public String getCustomTaskSolve(Context context, EventResponse eventResponse) {
		if (context == null) {
			return "";
		}

		if (eventResponse != null && !eventResponse.getCustomTaskSolve().isEmpty()) {
			return eventResponse.getCustomTaskSolve();
		}
		return context.getString(R.string.quest_solve);
	}

	public String getCustomTaskAAC(Context context, EventResponse eventResponse) {
		if (context == null) {
			return "";
		}

		if (eventResponse != null && !eventResponse.getCustomTaskAAC().isEmpty()) {
			return eventResponse.getCustomTaskAAC();
		}
		return context.getString(R.string.quest_after_answer);
	}

	public String getCustomTaskPass(Context context, EventResponse eventResponse) {
		if (context == null) {
			return "";
		}

		if (eventResponse != null && !eventResponse.getCustomTaskPass().isEmpty()) {
			return eventResponse.getCustomTaskPass();
		}
		return context.getString(R.string.quest_checkin);
	}
	public boolean shouldShowQuestDetailHeader(Context context, EventResponse eventResponse) {
		if (context != null && eventResponse != null) {
			return eventResponse.getShowQuestDetailHeader();
		}
		// The header is shown by default when either argument is missing.
		return true;
	}

	public long getCurrentServerTimeStamp(Context context) {
		long currentTimeStamp = 0;
		EventResponse eventResponse = getEventResponse(context);
		// Without an event the stamp is 0.
		if (eventResponse == null) {
			return currentTimeStamp;
		}
		long TSB_OF_RESPONSE = getTsbOfEventResponse(context);
		long msSinceSystemReboot = SystemClock.elapsedRealtime();
		if (TSB_OF_RESPONSE > msSinceSystemReboot) {
			// device was rebooted since the response was stored, boot-relative time is no longer comparable
			currentTimeStamp = System.currentTimeMillis();
		} else if (TSB_OF_RESPONSE > 0) {
			// Example: a response saved at boot time 50,000 ms carries server time 1,000,000. At
			// boot time 80,000 the result is 30,000 + 1,000,000 = 1,030,000.
			msSinceSystemReboot -= TSB_OF_RESPONSE;
			currentTimeStamp = msSinceSystemReboot + eventResponse.getTimeOfResponse().getTime();
		} else {
			// With no boot time stored this returns that non-positive value (0 by default), which
			// getCurrentServerTime replaces with the device clock.
			currentTimeStamp = TSB_OF_RESPONSE;
		}
		return currentTimeStamp;
	}

	public Date getCurrentServerTime(Context context) {
		long currentTimeStamp = getCurrentServerTimeStamp(context);
		// A non-positive stamp means the data is missing, so the device clock is used.
		if (currentTimeStamp <= 0) {
			return new Date();
		} else {
			return new Date(currentTimeStamp);
		}
	}

	public String getCurrentServerTimeAsString(Context context) {
		DorvarioDate dorvarioDate = new DorvarioDate();
		// Passes the raw stamp, so unlike getCurrentServerTime there is no device-clock fallback
		// when it is 0.
		dorvarioDate.setDate(EventPreference.getInstance().getCurrentServerTimeStamp(context));
		return dorvarioDate.getStringDate();
	}

	public boolean setEventActiveOrInactiveIfTimeHasCome(Context context) { // sets
																			// event
																			// to
																			// active/inactive
																			// if
																			// timeStamp
																			// has
																			// come.
																			// returns
																			// active.
		EventResponse eventResponse = getEventResponse(context);
		if (eventResponse == null) {
			return false;
		}
		long currentTimeStamp = getCurrentServerTimeStamp(context);
		// The window is inclusive at both ends. For example, a start of 1,000 and an end of 2,000
		// make the event active for every stamp from 1,000 through 2,000.
		boolean timeHasCome = currentTimeStamp >= eventResponse.getEventStartTime().getTime() && currentTimeStamp <= eventResponse.getEventEndTime().getTime();
		if (timeHasCome) {
			eventResponse.setActive(true);
			eventResponse.setStatusId(3);
		} else if (eventResponse.isInTestMode()) {
			eventResponse.setActive(true);
		} else {
			eventResponse.setActive(false);
		}
		// Even inside the window, a passed flexible deadline (check-in plus timer) makes the event
		// inactive.
		if (eventResponse.isActive() && hasFlexibleTimer(context)) { // check
																		// flex
																		// timer
			long flexEventTimestamp = getFlexEventTimeStamp(context);
			if (flexEventTimestamp < currentTimeStamp) {
				eventResponse.setActive(false);
			}
		}
		// Copies the result onto the response that the no-argument getter returns, which is read
		// from the same singleton cache as the one above.
		EventResponse instanceResponse = EventPreference.getInstance().getEventResponse();
		instanceResponse.setActive(eventResponse.isActive());
		return eventResponse.isActive();
	}

	/**
	 *
	 * @brief returns whether or not the current event has already started. This
	 *        is calculated according to the server's time. ms since 1970
	 *        (Jan01)
	 */
	public boolean eventStarted(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return false;
		}
		long currentTimeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(context);
		long eventStartTimeStamp = eventResponse.getEventStartTime().getTime();
		// Uses the raw stamp. If no boot time was stored the stamp is 0, and an event with a
		// positive start counts as not started.
		return (currentTimeStamp >= eventStartTimeStamp);
	}

	public long getEventStartTimeStamp(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return 0;
		}
		return eventResponse.getEventStartTime().getTime();
	}

	public long getTimeTillEventStart(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return 0;
		}
		long currentTimeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(context);
		long eventStartTimeStamp = eventResponse.getEventStartTime().getTime();
		// Negative once the start has passed.
		return eventStartTimeStamp - currentTimeStamp;
	}

	/**
	 *
	 * @brief returns whether or not the current event has already ended. This
	 *        is calculated according to the server's time. ms since 1970
	 *        (Jan01)
	 */
	public boolean eventEnded(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return false;
		}
		long currentTimeStamp = getCurrentServerTimeStamp(context);
		long eventEndTimeStamp = eventResponse.getEventEndTime().getTime();
		// Strictly after the end, so the end instant itself is not yet ended, which matches the
		// inclusive window used for activation.
		boolean eventHasEnded = (currentTimeStamp > eventEndTimeStamp);
		if (!eventHasEnded) {
			// A passed flexible deadline ends the event early even while the fixed end is still
			// ahead.
			if (hasFlexibleTimer(context)) {
				long flexTimeStamp = getFlexEventTimeStamp(context);
				if (flexTimeStamp < currentTimeStamp) {
					return true;
				}
			}
		}
		return eventHasEnded;
	}

	public long getTimeTillEventEnd(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return 0;
		}
		if (eventEnded(context)) {
			return 0;
		}
		// Uses getCurrentServerTime, which substitutes the device clock for a missing stamp,
		// unlike eventEnded above.
		long currentTimeStamp = EventPreference.getInstance().getCurrentServerTime(context).getTime();
		long eventEndTimeStamp = eventResponse.getEventEndTime().getTime();

		return eventEndTimeStamp - currentTimeStamp;
	}

	public long getEventEndTime(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return 0;
		} else if (eventEnded(context)) {
			return 0;
		} else {
			return eventResponse.getEventEndTime().getTime();
		}
	}

	public long getEventTimeInMillis(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return 0;
		}
		long eventStartTimeStamp = eventResponse.getEventStartTime().getTime();
		long eventEndTimeStamp = eventResponse.getEventEndTime().getTime();
		// Nominal duration from start to end, ignoring any flexible timer.
		return eventEndTimeStamp - eventStartTimeStamp;
	}

	public long getUserCheckInTimeStamp(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return 0;
		}
		return eventResponse.getCheckInTime().getDateLong();
	}

	public boolean shouldShowDemoDialog(Context context) {
		EventResponse eventResponse = getEventResponse(context);
		if (eventResponse == null) {
			return false;
		}
		// Forced test mode always shows the dialog; ordinary test mode shows it only before the
		// start or after the end.
		if (eventResponse.isForceTestMode()) {
			return true;
		}
		return (eventResponse.isInTestMode() && (!eventStarted(context) || eventEnded(context)));
	}

	public boolean hasFlexibleTimer(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return false;
		}
		int timerInMinutes = eventResponse.getFexibleEventTimer();
		// The timer is in minutes, and zero or negative means no flexible timer.
		return timerInMinutes > 0;
	}

	public long getFlexEventTimeStamp(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return 0;
		}
		long checkInTimeStamp = eventResponse.getCheckInTime().getDateLong();
		// Example: a check-in at 1,000,000 ms with a 90-minute timer gives 1,000,000 + 5,400,000 =
		// 6,400,000. The product is computed as an int before widening, so the timer must stay at
		// or below 35,791 minutes.
		long flexEventTimeStamp = checkInTimeStamp + (eventResponse.getFexibleEventTimer() * 60 * 1000);
		return flexEventTimeStamp;
	}

	private Date getDateForTimezone(String dorvarioTimezone) {
		if (dorvarioTimezone == null) {
			return new Date();
		}
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dataFormat.setTimeZone(TimeZone.getTimeZone(dorvarioTimezone));
		Date current = new Date();
		Date currentTime;
		try {
			currentTime = dataFormat.parse(current.toString());
		} catch (ParseException e) {
			currentTime = new Date();
		}
		return currentTime;
	}

	/**
	 * @brief returns whether or not the selected event is in (forced) test
	 *        mode.
	 *
	 * @param context
	 * @return boolean
	 */
	public boolean isInTestMode(Context context) {
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
		if (eventResponse == null) {
			return false;
		} else {
			return (eventResponse.isForceTestMode() || eventResponse.isInTestMode());
		}

	}

	@Override
	public String getPrefsName() {
		return PREFS_NAME;
	}

	/**
	 * The active name is the key the event JSON is read from, written to and removed under.
	 */
	@Override
	public String getPrefsActiveName() {
		return ACTIVE_PREFS_NAME;
	}

}
