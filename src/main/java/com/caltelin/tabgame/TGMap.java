/*
 * Shows a full-screen game map with markers for waypoints, nearby events and other teams, indoor
 * ground overlays, and an optional compass-driven tilted camera. The views, event flags and
 * sensors are set up in onCreate, and the map itself is requested on every resume. onMapReady then
 * styles the map, restores the shared static zoom and asks for the waypoint and event lists, whose
 * callbacks draw the markers. Waypoint icons are built on a background task and added to the map
 * on the UI thread, and web-socket messages add or move team markers. A one-second handler loop
 * drives follow mode and overlay updates, and onPause tears all of this down again.
 */
package com.caltelin.tabgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.location.DorvarioLocationClient;
import com.dorvario.pixcore.utils.UtilDrawable;
import com.dorvario.websocket.model.WebSocketTeam;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.caltelin.tabgame.model.TeamPosition;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.model.lists.LoadingBehavior;
import com.caltelin.tabgame.model.lists.MapEventList;
import com.caltelin.tabgame.model.lists.interfaces.IEventsResponseCallback;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.DrawableStorage;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.ChatSlave;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * global map which show all current Event waypoints and the team position<br>
 * <br>
 *
 */
public class TGMap extends BaseMapActivity implements OnClickListener, IWaypointResponseCallback,
		IEventsResponseCallback, OnCameraIdleListener, OnMarkerClickListener, SensorEventListener,OnMapReadyCallback {
	private static final String LOG_TAG = "TGMap";
	/**
	 * Intent extra key; when it holds a nonzero int, only that waypoint gets a marker and the
	 * camera centers on it.
	 */
	public static final String PARAM_IN_WAYPOINT_ID = "waypoint_id";
	/**
	 * Subtracted from the map's maximum zoom when no zoom is stored yet; a maximum of 21 gives a
	 * starting zoom of 17.
	 */
	private static final int ZOOM_DISTANCE_FIRST = 4;
	/**
	 * Offset used when follow mode starts; a maximum of 21 gives zoom 18, one step closer than the
	 * first-time default.
	 */
	private static final int ZOOM_DISTANCE = 3;
	private GoogleMap googleMap;
	/**
	 * Update time of the waypoint list that the current markers were built from; compared with the
	 * stored list's time to decide whether to rebuild.
	 */
	private long lastWaypointUpdate = 0;
	/**
	 * 0 means every waypoint is shown; any other value limits the markers, the camera target and
	 * the floor selection to that waypoint id.
	 */
	private int showOnlyWaypointId = 0;
	private TeamsLayer teams = new TeamsLayer();
	private Handler handler;
	/**
	 * Keyed by the map's marker id so that a marker click can find the event it stands for.
	 */
	private Map<String, EventResponse> eventMarkerMap = new HashMap<String, EventResponse>();
	/**
	 * Start coordinates of the selected event, used as the camera target when that event disables
	 * GPS.
	 */
	private double eventLat, eventLon;
	private boolean gpsDisabled = false;
	private boolean mapDisabled = false;
	private  SupportMapFragment mapFragment;

	private Location mLocation;
	private ImageButton btn_map_center;
	private View btn_map_refresh;
	private ImageButton btn_map_satellite;
	private ImageButton btn_map_compass;

	//INDOOR
	private Button btn_map_floor_up;
	private Button btn_map_floor_down;
	private EditText edt_map_floor;

	// compass
	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer;
	private boolean hasAccelerometerSensor = false;
	private boolean hasMagnetometerSensor = false;
	/**
	 * Rotation matrix from gravity and the magnetic field, before and after remapping the axes for
	 * an upright device.
	 */
	private float[] inRotation = new float[9];
	private float[] outRotation = new float[9];
	/**
	 * Low-pass filtered sensor vectors, updated in onSensorChanged.
	 */
	private float[] mGravity = new float[3];
	private float[] mGeomagnetic = new float[3];
	/**
	 * Last azimuth in degrees, kept in the range 0 to below 360, used as the camera bearing.
	 */
	private float mCurrentDegree = 0f;
	private Sensor mMagnetometer;
	
	/**
	 * Set only from the result of toggle3D. onPause unregisters the sensors but leaves this flag
	 * as it is, so onMapReady re-enables the compass after a resume.
	 */
	private boolean compassMode = false;
	/**
	 * True while a follow-mode camera animation runs. Once the first tilt has finished, compass
	 * updates are skipped during that time so the two animations do not cancel each other.
	 */
	private boolean sensorIsPaused = false;

	private boolean followMode = false;
	
	/**
	 * System.nanoTime() when the compass was enabled; sensor updates start camera animations only
	 * 0.75 s after this.
	 */
	private long compassStartTime;

	/**
	 * False until the first tilted animation finishes or is cancelled. Before that, the
	 * sensorIsPaused check is not applied.
	 */
	private boolean animateTo3DMode = false;
	
	/**
	 * Guards against starting a new compass animation while one is still running.
	 */
	private boolean isInAnimationMode = false;

	/**
	 * The first follow-mode move also applies the stored zoom; later moves only pan, so a zoom the
	 * user chose is kept.
	 */
	private boolean isFirstReceivedPosition = true;
	
	/**
	 * Smoothing weight: each filtered value keeps half of its old value and takes half of the new
	 * reading.
	 */
	private static final float alpha = 0.5f;
	
	private boolean isSatelliteMap = false;

	/**
	 * The running icon task, if any; it is cancelled before a replacement starts and on pause.
	 */
	private LoadWaypointIcons loadWaypointIcons = null;
	
	private String logText = "";
	private int count = 0;

	/**
	 * Builds the event dialog text: the description with HTML tags removed, a blank line, then
	 * start and end lines built from date plus time. A null event gives an empty string.
	 */
	public static String createEventDialogMessage(EventResponse event, Context con) {
		return event != null ? Util.removeHtmlTags(event.getEvcommentdt()) + "\n\n"
				+ con.getString(R.string.events_listitem_start) + event.getEvdatum() + " " + event.getEvstart() + "\n"
				+ con.getString(R.string.events_listitem_end) + event.getEvenddatum() + " " + event.getEvende() : "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tgmap);
		followMode = false;
		btn_map_center = (ImageButton) findViewById(R.id.mapCenterBtn);
		btn_map_refresh = findViewById(R.id.mapRefreshBtn);
		btn_map_satellite = (ImageButton) findViewById(R.id.mapSatelliteBtn);
		btn_map_compass = (ImageButton) findViewById(R.id.mapCompassBtn);
		btn_map_floor_up = (Button) findViewById(R.id.btn_map_floor_up);
		btn_map_floor_down = (Button) findViewById(R.id.btn_map_floor_down);
		edt_map_floor = (EditText) findViewById(R.id.edt_map_floor);
		// Must run before the map is ready, because onMapReady reads mapDisabled and
		// showOnlyWaypointId that init sets.
		init();
		initMapAndSensor();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map is requested again on each resume because onPause cleared its markers and
		// listeners; onMapReady restores them.
		final SupportMapFragment map = mapFragment;
		if (map != null) {
			map.getMapAsync(this);
		}
		setListeners();
		startPositionReadingLoop();

		// With the map disabled the base tiles are hidden behind a black overlay, so a map-type
		// toggle would have no visible effect.
		if (mapDisabled) {
			btn_map_satellite.setVisibility(View.GONE);
		} else {
			btn_map_satellite.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loop stops first so that no tick runs against a half-cleared map. The zoom is saved
		// to the static field before the markers and camera are reset, so the next onMapReady
		// restores it.
		stopPositionReadingLoop();
		if (googleMap != null) {
			storeZoomLevel(googleMap.getCameraPosition().zoom);
		}
		clearListeners();
		clearMapListeners();
		disableCompassMode();
		disableFollowMode();
		resetCamera3D();
		clearAllMarkers();
		clearAsyncTasks();
	}

	@Override
	protected void onDestroy() {
		mSensorManager = null;
		if (googleMap != null) {
			googleMap.clear();
			googleMap = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing until onMapReady has supplied the map.
		if (googleMap == null) {
			return;
		}
		Util.singleButtonVibration(v.getContext());
		if (v.getId() == R.id.mapCenterBtn) {
			// With GPS disabled there is no own position to follow, so the button recenters on the
			// waypoint or the event start and selects that waypoint's floor instead.
			if (gpsDisabled) {
				refreshMapPosition();
				selectFloorByWaypoint(showOnlyWaypointId);
			} else {
				toggleFollowMode();
			}
		} else if (v.getId() == R.id.mapRefreshBtn) {
			Log.v(LOG_TAG, "refresh button clicked");
			reloadQuestList();
		} else if (v.getId() == R.id.mapSatelliteBtn) {
			toggleMapSat();
		} else if (v.getId() == R.id.mapCompassBtn) {
			Log.v(LOG_TAG, "compass button clicked");
			// toggle3D returns the new state, which is stored back into the field.
			compassMode = toggle3D(compassMode);
		} else if (v.getId() == R.id.btn_map_floor_up) {
			Log.v(LOG_TAG, "Indoor floor up button clicked");
			increaseSelectedFloor();
		} else if (v.getId() == R.id.btn_map_floor_down) {
			Log.v(LOG_TAG, "Indoor floor down button clicked");
			decreaseSelectedFloor();
		}
	}

	/**************************************************************************
	 * onCreate -> initMap
	 * 
	 **************************************************************************/

	private void init() {
		checkIfMapShowsOneWaypoint();
		EventResponse eventResponse = EventPreference.getInstance().getEventResponse(this);
		if (eventResponse != null) {
			eventLat = eventResponse.getEvstartlat();
			eventLon = eventResponse.getEvstartlon();
			gpsDisabled = eventResponse.isGPSDisabled();
			mapDisabled = eventResponse.isMapDisabled();
		}
		initGroundOverlays();
	}

	private void setLocationEnabled(boolean enabled) {
		// Skipped in both directions when location permission is missing or the event disables
		// GPS, so the my-location layer then stays as it was.
		if (DorvarioLocationClient.hasLocationPermission(this) && !EventPreference.getInstance().isGPSDisabled()) {
			googleMap.setMyLocationEnabled(enabled);
		}
	}

	private void initMapAndSensor() {

		// The fragment lookup is cached, so getMapAsync in onResume reuses the same fragment.
		if (mapFragment == null) {
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		}

		/* init Compass */
		mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		PackageManager packageManager = getPackageManager();
		// Feature flags come from the package manager, separately from whether getDefaultSensor
		// returned a sensor; toggle3D and enableCompassMode check only these flags.
		hasAccelerometerSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
		hasMagnetometerSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
	}

	@Override
	public void onMapReady(final GoogleMap googleMap)
	{
		if(googleMap == null)
		{
			return;
		}
		this.googleMap = googleMap;
		String newMapStyle = EventPreference.getInstance().getMapStyle(this);
		// A style is applied only when a non-empty style string is stored; otherwise the map keeps
		// its default look.
		if(newMapStyle != null && !newMapStyle.isEmpty()){
			if (!googleMap.setMapStyle(new MapStyleOptions(newMapStyle))) {
				Log.e(LOG_TAG, "Could not set map style!");
			}
		}

		setLocationEnabled(true);
		googleMap.setIndoorEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setZoomGesturesEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		// Restores the zoom kept in the static field from the last pause or camera idle.
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(getZoomLevel()));
		setMapListeners();
		if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
			btn_map_satellite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_sat));
		} else {
			btn_map_satellite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_map));
		}
		// Turns the tiles off and stretches a black pixel over 40,000 km by 19,000 km around 0,0,
		// so the whole globe is black and only markers and overlays stay visible.
		if (mapDisabled) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
			GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
			groundOverlayOptions.position(new LatLng(0, 0), 40000000f, 19000000f);
			groundOverlayOptions.image(BitmapDescriptorFactory.fromResource(R.drawable.black_pixel));
			googleMap.addGroundOverlay(groundOverlayOptions);
		}
		// compassMode survives onPause, so a compass that was on before the pause is switched back
		// on here.
		if(compassMode){
			enableCompassMode();
		}
		drawGroundOverlays(showOnlyWaypointId);
		setWaypointListResponseClb(this);
		// Loads the waypoint list only if it is empty, and asks for events near the current
		// location. Results arrive through the callbacks below, which draw the markers.
		QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadListIfEmpty, this);
		MapEventList.retrieveMapEventsList(this, this, getCurrentLocation());
		// Runs one position pass right away, without waiting a second for the first loop tick.
		onUpdateDistance(null);
		refreshMapPosition();
	}

	private void checkIfMapShowsOneWaypoint() {
		Intent intent = getIntent();
		if (intent.hasExtra(PARAM_IN_WAYPOINT_ID)) {
			showOnlyWaypointId = intent.getIntExtra(PARAM_IN_WAYPOINT_ID, 0);
		}
	}

	private void startPositionReadingLoop() {
		// Uses a new Handler on the main thread for each resume. The runnable posts itself again
		// every 1000 ms until stopPositionReadingLoop removes all callbacks, so
		// onUpdateDistance(null) runs once a second while the screen is in front.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				onUpdateDistance(null);
				handler.postDelayed(this, 1000);
			}
		}, 1000);
	}

	private void stopPositionReadingLoop() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	private void reloadQuestList() {
		if (!Util.isOnline(this)) {
			// When offline, the dialog's retry callback calls this method again, so the online
			// check repeats on each retry.
			Util.showNotOnlineDialog(this, new Callback() {

				@Override
				public void call() {
					reloadQuestList();
				}
			}, null);
		} else {
			// LoadNewList forces a fresh fetch; the result comes back through
			// onWaypointListRetrieved or errorRetrievingWaypointList.
			QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadNewList, this);
		}
	}

	private void setListeners() {
		btn_map_center.setOnClickListener(this);
		btn_map_refresh.setOnClickListener(this);
		btn_map_satellite.setOnClickListener(this);
		btn_map_compass.setOnClickListener(this);
		btn_map_floor_up.setOnClickListener(this);
		btn_map_floor_down.setOnClickListener(this);
		
	}
	
	private void clearListeners() {
		btn_map_center.setOnClickListener(null);
		btn_map_refresh.setOnClickListener(null);
		btn_map_satellite.setOnClickListener(null);
		btn_map_compass.setOnClickListener(null);
		btn_map_floor_up.setOnClickListener(null);
		btn_map_floor_down.setOnClickListener(null);
	}

	private void setMapListeners() {
		if (googleMap != null) {
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnCameraIdleListener(this);
		}
	}

	private void clearMapListeners() {
		if (googleMap != null) {
			// Also turns off the my-location layer, which onMapReady turns on again.
			setLocationEnabled(false);
			googleMap.setOnMarkerClickListener(null);
			googleMap.setOnCameraIdleListener(null);
		}
	}

	private void refreshMapPosition() {
		final LatLng myCurrentPosition;
		// Target priority: the single waypoint, then the event start when GPS is disabled, then
		// the current position. An unknown waypoint id gives 0,0.
		if (showOnlyWaypointId != 0) {
			WaypointDB wapoint = QuestListPreference.INSTANCE.getWaypoint(showOnlyWaypointId);
			double lat = 0.0, lon = 0.0;
			if (wapoint != null) {
				lat = wapoint.getMapLat();
				lon = wapoint.getMapLon();
			}
			myCurrentPosition = new LatLng(lat, lon);
		} else if (gpsDisabled) {
			myCurrentPosition = new LatLng(eventLat, eventLon);
		} else {
			LatLng myLatLng = getCurrentLatLng();
			if(myLatLng == null){
				Log.e(LOG_TAG, "--Current position is null, don't move camera");
				return;
			}
			myCurrentPosition = new LatLng(myLatLng.latitude, myLatLng.longitude);
		}
		Log.i(LOG_TAG, "set map position to " + myCurrentPosition.latitude + " " + myCurrentPosition.longitude);
		if (googleMap != null) {
			// The static zoom starts at 0, so a value below 1 is treated as unset and replaced by
			// the maximum zoom minus 4.
			if (getZoomLevel() < 1) {
				storeZoomLevel(googleMap.getMaxZoomLevel() - ZOOM_DISTANCE_FIRST);
			}
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myCurrentPosition, getZoomLevel()));
		}
	}

	private void toggleFollowMode() {
		if (!followMode) {
			enableFollowMode();
		} else {
			disableFollowMode();
		}
	}

	private void enableFollowMode() {
		if (googleMap != null) {
			// Follow mode needs the my-location layer. If the layer is on but has no fix yet, the
			// flag is still set, and the one-second loop moves the camera once a position exists.
			if (googleMap.isMyLocationEnabled()) {
				btn_map_center.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_center_02));
				followMode = true;

				if (googleMap.getMyLocation() == null) {
					return;
				}

				final CancelableCallback clb = new CancelableCallback() {

					@Override
					public void onFinish() {
						sensorIsPaused = false;
					}

					@Override
					public void onCancel() {
						sensorIsPaused = false;
					}
				};

				// Holds off compass animations until this move ends; both callbacks clear the flag
				// again.
				sensorIsPaused = true;
				// Stores the closer zoom so that later recentering and the first follow move reuse
				// it.
				storeZoomLevel(googleMap.getMaxZoomLevel() - ZOOM_DISTANCE);

				// stop old animation if exists
				googleMap.stopAnimation();

				float zoom = getZoomLevel();
				googleMap.animateCamera(
						CameraUpdateFactory.newLatLngZoom(new LatLng(googleMap.getMyLocation().getLatitude(),
								googleMap.getMyLocation().getLongitude()), zoom), clb);
			}
		}
	}

	private void disableFollowMode() {
		followMode = false;
		if (btn_map_center != null) {
			btn_map_center.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_center));
		}
	}

	private void toggleMapSat() {
		if (googleMap != null) {
			if (btn_map_satellite != null) {
				// Switches between the normal and hybrid map types; the button image shows the
				// type being switched to.
				if (isSatelliteMap) {
					btn_map_satellite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_map));
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else {
					btn_map_satellite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_sat));
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				}
				isSatelliteMap = !isSatelliteMap;
			}
		}
	}

	/**
	 * The parameter shadows the field, and the caller assigns the result back to it. The method
	 * returns false, leaving compass mode off, when there is no magnetometer (after an alert) or
	 * when the sensor manager or button is missing.
	 */
	private boolean toggle3D(boolean compassMode) {
		if (!hasMagnetometerSensor) {
			Util.showAlertOkay(this, getString(R.string.dialog_no_magnet_sensor_message),
					getString(R.string.dialog_no_magnet_sensor_title));
			return false;
		}
		
		if (mSensorManager == null || btn_map_compass == null) {
			return false;
		}

		if (!compassMode) {
			enableCompassMode();
		} else {
			// Reset so that the next enable starts again with the initial tilt animation.
			animateTo3DMode = false;
			disableCompassMode();
		}
		return !compassMode;
	}

	private void disableCompassMode() {
		mSensorManager.unregisterListener(this, mAccelerometer);
		mSensorManager.unregisterListener(this, mMagnetometer);

		btn_map_compass.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_compass_disabled));
		if (googleMap != null) {
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			googleMap.getUiSettings().setZoomGesturesEnabled(true);
			googleMap.getUiSettings().setTiltGesturesEnabled(true);
		}
		// Levels the camera again, keeping its target and zoom.
		resetCamera3D();
	}

	private void enableCompassMode() {
		if (!hasMagnetometerSensor) {
			return;
		}
		/* activate Compass */

		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_UI);

		btn_map_compass.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_compass_enabled));

		compassStartTime = System.nanoTime();

		// Gestures and zoom controls are locked only when an accelerometer is also present,
		// because the sensors then drive the camera.
		if (hasAccelerometerSensor) {
			if(googleMap != null) {
				googleMap.getUiSettings().setRotateGesturesEnabled(false);
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.getUiSettings().setZoomGesturesEnabled(false);
				googleMap.getUiSettings().setTiltGesturesEnabled(false);
			}
		}
	}

	/**
	 * Stops any running animation first so bearing updates do not pile up, then animates to the
	 * given bearing with a fixed 65.5 degree tilt.
	 */
	public void animateToCamera3D(float degree, float zoom, LatLng center, CancelableCallback clb) {
		if (googleMap == null) {
			return;
		}
		
		googleMap.stopAnimation();
		
		CameraPosition newCamPos = new CameraPosition.Builder().target(new LatLng(center.latitude, center.longitude))
				.bearing(degree)
				.tilt(65.5f)
				.zoom(zoom)
				.build();
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCamPos), clb);
	}

	/**
	 * Keeps the current target and zoom and sets bearing and tilt to 0.
	 */
	public void resetCamera3D() {
		if (googleMap == null) {
			return;
		}
		googleMap.stopAnimation();
		
		CameraPosition oldCam = googleMap.getCameraPosition();
		CameraPosition axis = new CameraPosition.Builder().target(oldCam.target)
				.bearing(0f)
				.tilt(0f)
				.zoom(oldCam.zoom)
				.build();
		// With animation below
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(axis));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Consumes the search key so it has no effect on this screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ground overlays and indoor floors start
	 **/

	@Override
	public GroundOverlay onDrawGroundOverlay(GroundOverlayOptions overlayOpt) {
		// Returns null when the options or the map are missing, or when adding the overlay fails
		// with any Exception or Error; the failure is only logged.
		try {
			if (overlayOpt != null && googleMap != null) {
				return googleMap.addGroundOverlay(overlayOpt);
			}
		} catch (Exception | Error e) {
			Log.e(LOG_TAG, "", e);
		}
		return null;
	}

	@Override
	public void onChangeFloorSwitchText(String floorName, Integer selectedFloor, boolean indoorVisible) {
		// A null floor leaves the text unchanged. An empty name falls back to the floor number, so
		// floor 2 shows "2".
		if(selectedFloor != null) {
			if(floorName.equals("")) {
				floorName = selectedFloor.toString();
			}
			edt_map_floor.setText(floorName);
		}
		setIndoorControlVisibility(indoorVisible);
	}

	private void setIndoorControlVisibility(boolean show) {
		if(btn_map_floor_up == null || btn_map_floor_down == null || edt_map_floor == null){
			return;
		}
		btn_map_floor_up.setVisibility(show ? View.VISIBLE : View.GONE);
		btn_map_floor_down.setVisibility(show ? View.VISIBLE : View.GONE);
		edt_map_floor.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Puzzle overlays start
	 **/
	private void updatePuzzleOverlays(ArrayList<WaypointDB> waypointList) {
		// Icons are rebuilt when the marker map is empty or when the stored list's update time
		// differs from the one the markers came from.
		long lastUpdate = QuestListPreference.INSTANCE.getLastWaypointUpdate();
		if (waypointMarkerMap != null) {
			if (waypointMarkerMap.size() <= 0 || lastWaypointUpdate != lastUpdate) {
				Log.v(LOG_TAG, "refresh map markers");
				lastWaypointUpdate = lastUpdate;
				clearPuzzleOverlays();
				clearAsyncTasks();
				// Each rebuild uses a new task, because an AsyncTask can be executed only once.
				loadWaypointIcons = new LoadWaypointIcons(waypointList);
				loadWaypointIcons.execute();
			}
		}

	}

	/**
	 * Static, so it is shared by every instance of this screen and outlives a recreated activity
	 * in the same process. It is 0 until the first store.
	 */
	public static float currentZoomLevel;

	protected float getZoomLevel() {
		return currentZoomLevel;
	}

	protected void storeZoomLevel(float level) {
		currentZoomLevel = level;
	}

	/**
	 * the task to load all Waypoint and Coin icons as GoogleMap markers <br>
	 * <br>
	 * 
	 */
	private class LoadWaypointIcons extends AsyncTask<Void, WaypointMarker, Void> {

		private ArrayList<WaypointDB> waypointList;

		public LoadWaypointIcons(ArrayList<WaypointDB> waypointList) {
			this.waypointList = waypointList;
		}

		@Override
		protected Void doInBackground(Void... v) {
			// Only marker options are built off the UI thread; the markers themselves are added in
			// onProgressUpdate, since the map has to be used on the main thread.
			refreshWaypointMarkers();
			return null;
		}

		@Override
		protected void onProgressUpdate(WaypointMarker... data) {
			// Each publishProgress carries one marker. It is dropped if the task was cancelled or
			// the map is gone.
			if (data == null || data.length <= 0) {
				return;
			}
			WaypointMarker wpMarker = data[0];
			if (wpMarker == null || googleMap == null || isCancelled()) {
				return;
			}
			Marker normalMarker = googleMap.addMarker(wpMarker.getMarkerOptions());
			// Only markers with a nonzero id that matches a known waypoint are tracked. Their
			// visibility depends on whether the waypoint's indoor floor is currently shown.
			if (normalMarker != null && wpMarker.getWaypointId() != 0) {
				WaypointDB wp = QuestListPreference.INSTANCE.getWaypoint(wpMarker.getWaypointId());
				if (wp != null) {
					boolean visible = isFloorVisible(wp.getIndoorFloorId());
					normalMarker.setVisible(visible);
					wpMarker.setMarker(normalMarker);
					waypointMarkerMap.put(wpMarker);
				}
			}
		}

		private void refreshWaypointMarkers() {
			if (waypointList != null) {
				Iterator<WaypointDB> wpi = waypointList.iterator();
				while (wpi.hasNext()) {

					WaypointDB wpd = wpi.next();
					// Skips hidden waypoints, and in single-waypoint mode every waypoint except
					// the chosen one.
					if (wpd.isHidden()) {
						continue;
					}
					int wpID = wpd.getWaypointId();
					if (showOnlyWaypointId != 0 && showOnlyWaypointId != wpID) {
						continue;
					}

					double lat = wpd.getMapLat();
					double lon = wpd.getMapLon();
					String icon_name = DrawableStorage.getWaypointImageKey(wpd);

					// A waypoint whose latitude or longitude is exactly 0 gets no marker.
					if (lat != 0.0 && lon != 0.0) {
						int iconDrawableId = DrawableStorage.getWaypointDrawableId(icon_name);
						try {
							BitmapDescriptor bitmap;
							// The icon is a bundled drawable when one exists for the key.
							// Otherwise it is a PNG in the private coins folder, and the
							// waypoint's fallback drawable when that file is missing.
							if (iconDrawableId > -1) {
								bitmap = BitmapDescriptorFactory.fromResource(iconDrawableId);
							} else {
								String path = UtilStorage.getPrivateDir() + Constants.PATH_COINS + icon_name + ".png";
								File imgFile = new File(path);
								if (!UtilStorage.checkIfFileExistsAndIsNotDir(imgFile)) {
									bitmap = BitmapDescriptorFactory.fromResource(DrawableStorage.getWaypointFallbackDrawableId(wpd));
								} else {
									bitmap = BitmapDescriptorFactory.fromPath(path);
								}
							}

							WaypointMarker wpMarker = new WaypointMarker();
							wpMarker.setWaypointId(wpd.getWaypointId());
							// The title is the icon key and the snippet is the waypoint id as
							// text.
							wpMarker.setMarkerOptions(new MarkerOptions().position(new LatLng(lat, lon))
									.title(icon_name)
									.snippet(String.valueOf(wpID))
									.icon(bitmap));
							publishProgress(wpMarker);
						} catch (OutOfMemoryError | Exception e) {
							// log and continue with the next waypoint
							Log.e(LOG_TAG, "", e);
						}
					}
				}
			}
		}

	}

	protected void clearAsyncTasks() {
		if (loadWaypointIcons != null) {
			// Besides interrupting the background loop, cancelling makes onProgressUpdate drop any
			// pending markers.
			loadWaypointIcons.cancel(true);
			loadWaypointIcons = null;
		}
	}

	/**************************************************************************
	 * WaypointResponseCallback - implementation
	 * 
	 **************************************************************************/

	@Override
	public void onWaypointListRetrieved() {
		Log.v(LOG_TAG, "onWaypointListRetrieved");
		// Both success and failure redraw from the stored list, so cached waypoints still appear
		// after a failed fetch.
		updateWaypoints();
	}

	@Override
	public void errorRetrievingWaypointList(ErrorResponse errorResponse) {
		Log.v(LOG_TAG, "" + errorResponse);
		updateWaypoints();
	}

	@Override
	public void combatSpotHasBeenSolvedBySomeone() {
		updateWaypoints();
	}

	private void updateWaypoints() {
		clearPuzzleOverlays();
		updatePuzzleOverlays(QuestListPreference.INSTANCE.getWaypointList());
		// Team markers are redrawn together with the waypoints.
		updateAllTeamPositionOnMap();
	}

	/**************************************************************************
	 * IEventsResponseCallback - implementation
	 * 
	 **************************************************************************/
	@Override
	public void retrievedMapEventsList(MapEventList mapEventList) {
		// Each event becomes a marker whose title starts with "Event", which onMarkerClick uses to
		// route the click. The marker id is then stored against the event.
		final Collection<EventResponse> list = mapEventList.getList();
		if (list != null) {
			for (EventResponse event : list) {
				try {
					MarkerOptions mOptions = new MarkerOptions();
					mOptions.position(new LatLng(event.getEvstartlat(), event.getEvstartlon()));
					mOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.events));
					mOptions.title("Event" + event.getName());
					mOptions.snippet(Util.removeHtmlTags(event.getEvcommentdt()) + "\n" + event.getEvdatum() + "("
							+ event.getEvstart() + ") - " + event.getEvenddatum() + "(" + event.getEvende() + ")");

					Marker marker = googleMap.addMarker(mOptions);
					if (marker != null) {
						eventMarkerMap.put(marker.getId(), event);
					}
				} catch (OutOfMemoryError | Exception e) {
					Log.e(LOG_TAG, "", e);
				}
			}
		}
	}

	@Override
	public void noChangesToEvents(MapEventList mapEventList) {
		// onPause removes all markers, so an unchanged list still has to be drawn again.
		retrievedMapEventsList(mapEventList);
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		super.onServiceConnected(componentName, iBinder);
		// Recenters once the location service is bound and a position can be read.
		refreshMapPosition();
	}

	@Override
	public void onUpdateDistance(Location location) {
		// Loop ticks pass null, so the base class is called only for real location updates.
		// Waypoints are fetched again only for the main event and only after a move that
		// isDistanceChangeSignificant accepts.
		if (location != null) {
			super.onUpdateDistance(location);
		}
		if (location != null && EventPreference.getInstance().isSelectedEventMainEvent(this) && isDistanceChangeSignificant(location)) {
			QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadNewList, this);
		}
		updateViewInFollowMode(location == null ? getCurrentLocation() : location);
		Location ro = null;
		// Overlays are updated for the camera target rather than the own position, so they follow
		// the area on screen.
		if (googleMap != null) {
			ro = new Location("TGMapLocation");
			ro.setLatitude(googleMap.getCameraPosition().target.latitude);
			ro.setLongitude(googleMap.getCameraPosition().target.longitude);
		} else {
			ro = getCurrentLocation();
		}
		updateGroundOverlays(ro);
	}

	private void updateViewInFollowMode(Location location) {
		if (!followMode || googleMap == null) {
			return;
		}
		if (location == null) {
			location = getCurrentLocation();
		}
		
		// A fix of 100 m accuracy or worse is replaced by the map layer's location when that
		// exists; a fix with 150 m accuracy thus gives way to the map's location. The next line
		// falls back to the map layer when there is no fix at all.
		location = location == null || (location.getAccuracy() < 100.0f || googleMap.getMyLocation() == null) ? location : googleMap.getMyLocation();
		location = location == null ? googleMap.getMyLocation() : location;

		final LatLng target = DorvarioLocationClient.locationToLatLng(location);
		CancelableCallback clb = new CancelableCallback() {
			@Override
			public void onFinish() {
				sensorIsPaused = false;
			}

			@Override
			public void onCancel() {
				sensorIsPaused = false;
			}
		};
		sensorIsPaused = true;

		// After the first position the camera only pans, keeping whatever zoom the user set.
		if (!isFirstReceivedPosition) {
			googleMap.stopAnimation();
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(target), clb);

		} else {
			isFirstReceivedPosition = false;
			googleMap.stopAnimation();
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, getZoomLevel()), clb);
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (marker == null) {
			return false;
		}

		Util.singleButtonVibration(this);

		// Routing: a title starting with "Event" opens the event dialog. Otherwise a known event
		// id shows the info window, a "Team" title shows a toast, and anything else is looked up
		// as a waypoint to start its quest.
		EventResponse response = eventMarkerMap.get(marker.getId());
		if (!TextUtils.isEmpty(marker.getTitle()) && marker.getTitle().startsWith("Event")) {
			showEventDialog(response);
		} else { // Puzzle Click
			if (response != null) {
				marker.showInfoWindow();
				// This is the only path that leaves the info window open. Returning true tells the
				// map the click was handled, so it does not show its own default reaction.
				return true;
			} else if (marker.getTitle().startsWith("Team")) {
				// info window clicked
				Toast.makeText(this, marker.getTitle(), Toast.LENGTH_SHORT).show();
			} else {
				int wpID = waypointMarkerMap.getWaypointIdByMarker(marker);

				WaypointDB wpd = QuestListPreference.INSTANCE.getWaypoint(wpID);
				if (wpd != null) {
					startQuestForWaypoint(wpd);
				}
			}
		}
		marker.hideInfoWindow();
		return true;
	}

	/**
	 * The OK button enters the event right away when logged in; otherwise it first shows the login
	 * dialog and enters the event from its callback.
	 */
	public void showEventDialog(final EventResponse event) {
		Callback okCallback = new Callback() {
			@Override
			public void call() {
				if (SettingsPreference.isLoggedIn()) {
					loginEvent(event);
				} else {
					showLoginDialog(new Callback() {
						@Override
						public void call() {
							loginEvent(event);
						}
					});
				}
			}
		};

		if (event != null) {
			Util.showAlertOkay(this, createEventDialogMessage(event, this), event.getName(), okCallback, true);
		}
	}

	public void loginEvent(final EventResponse event) {
		// When offline, the retry callback calls this method again until a connection exists or
		// the dialog is dismissed.
		if (!Util.isOnline(this)) {
			Util.showNotOnlineDialog(this, new Callback() {

				@Override
				public void call() {
					loginEvent(event);
				}
			}, null);
		} else {
			initEventAfterIsOnlineCheck(event);
		}
	}

	private void initEventAfterIsOnlineCheck(EventResponse event) {
		if (event != null) {
			// Selects the event, then opens the player screen with CLEAR_TOP and closes this map.
			EventsUtil.Companion.chooseEvent(event);
			Intent intent = new Intent(getApplicationContext(), Player.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onTextMessage(final JSONObject jsonObj) {
		super.onTextMessage(jsonObj);
		// The message is parsed on the UI thread because it leads to marker changes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String type = jsonObj.getString("type");

					// "position" and "team" messages carry an array of objects with teamid. A
					// position message only moves the marker, while a team message also refreshes
					// its icon, title and visibility.
					if ("position".equalsIgnoreCase(type) || "team".equalsIgnoreCase(type)) {
						JSONArray jsonArray = jsonObj.getJSONArray("message");
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							int teamId = obj.getInt("teamid");
							if ("position".equalsIgnoreCase(type)) {
								updateTeamPositionOnMap(teamId);
							} else {
								updateTeamOnMap(teamId);
							}
						}
					}
					else if("online".equalsIgnoreCase(type))
					{
						try
						{
						// An "online" message carries a single object, and the team id is
						// optional.
						JSONObject msgObj = jsonObj.getJSONObject("message");
						if(msgObj.has("teamid"))
						{
							int wsTeamId = msgObj.getInt("teamid");
							updateTeamPositionOnMap(wsTeamId);
						}
						}
						catch(Exception e)
						{
							Log.e(LOG_TAG, "could not read online message", e);
						}
						
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "", e);
				}
			}
		});
	}
	
	protected void updateAllTeamPositionOnMap ()
	{
		// Redraws every team known in ChatSlave.teamname_mapping.
		if(ChatSlave.teamname_mapping != null){
			for (Integer team_id : ChatSlave.teamname_mapping.keySet())
			{
				this.updateTeamPositionOnMap(team_id);
			}
		}
	}

	protected void updateTeamPositionOnMap(int wsTeamId) {
		// Without a position nothing happens, and an existing marker is only moved. A new marker
		// is made only for a team that is online, from its Base64 icon scaled to 1.0 on tablets
		// and 0.75 otherwise, or from the default team drawable when the icon is empty.
		Marker marker = teams.getMarkerOfTeam(wsTeamId);
		TeamPosition position = ChatSlave.teamposition_mapping.get(wsTeamId);
		WebSocketTeam team = ChatSlave.teamname_mapping.get(wsTeamId);
		if (position == null) {
			return;
		}
		if (marker == null) {
			try {
				if (team != null && team.isOnline()) {
					if (googleMap == null) {
						return;
					}
					String icon = team.getIcon();
					BitmapDescriptor bitmap;
					if (icon == null || icon.equals("")) {
						bitmap = BitmapDescriptorFactory.fromResource(R.drawable.team);
					} else {
						Bitmap bt = UtilDrawable.decodeAndScaleBase64(this, icon, Util.isTablet(this) ? 1.00f : 0.75f);
						bitmap = BitmapDescriptorFactory.fromBitmap(bt);
					}
					String teamTitle = "Team " + team.getName();
					MarkerOptions mOptions = new MarkerOptions().position(new LatLng(position.getLat(), position.getLng()))
							.title(teamTitle)
							.icon(bitmap)
							.visible(team.getVisible());

					Marker mMarker = googleMap.addMarker(mOptions);
					teams.addMarker(wsTeamId, mMarker, mOptions);

				}
			} catch (OutOfMemoryError | Exception e) {
				Log.e(LOG_TAG, "", e);
			}
		} else {
			marker.setPosition(new LatLng(position.getLat(), position.getLng()));
		}
	}

	protected void updateTeamOnMap(int wsTeamId) {
		Marker marker = teams.getMarkerOfTeam(wsTeamId);
		TeamPosition position = ChatSlave.teamposition_mapping.get(wsTeamId);
		WebSocketTeam team = ChatSlave.teamname_mapping.get(wsTeamId);
		// Unlike updateTeamPositionOnMap, this also refreshes the icon, title and visibility of an
		// existing marker. An offline team's marker is left as it is.
		if (position == null || team == null) {
			return;
		}

		try {
			if (team.isOnline()) {
				if (googleMap == null) {
					return;
				}
				String icon = team.getIcon();
				BitmapDescriptor bitmap;
				if (icon == null || icon.equals("")) {
					bitmap = BitmapDescriptorFactory.fromResource(R.drawable.team);
				} else {
					Bitmap decodedByte = null;
					try {
						byte[] decodedString = Base64.decode(icon, Base64.DEFAULT);
						decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					} catch (IllegalArgumentException e) {
						Log.e(LOG_TAG, "", e);
					}
					// An icon that cannot be decoded falls back to the default team drawable.
					bitmap = decodedByte == null ? BitmapDescriptorFactory.fromResource(R.drawable.team) : BitmapDescriptorFactory.fromBitmap(decodedByte);
				}

				String teamTitle = "Team " + team.getName();
				if (marker == null) {

					MarkerOptions mOptions = new MarkerOptions().position(new LatLng(position.getLat(), position.getLng()))
							.title(teamTitle)
							.icon(bitmap)
							.visible(team.getVisible());

					Marker mMarker = googleMap.addMarker(mOptions);
					teams.addMarker(wsTeamId, mMarker, mOptions);
				} else {
					marker.setPosition(new LatLng(position.getLat(), position.getLng()));

					marker.setVisible(team.getVisible());
					marker.setIcon(bitmap);
					marker.setTitle(teamTitle);
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e(LOG_TAG, "", e);
		}

	}

	/**
	 * Clears the lookup tables first, then map.clear() removes every marker and overlay from the
	 * map, including the black cover and the ground overlays; onMapReady draws them again.
	 */
	protected void clearAllMarkers() {
		clearTeamIcons();
		clearEvents();
		clearPuzzleOverlays();
		if (googleMap != null) {
			googleMap.clear();
		}
	}

	protected void clearTeamIcons() {
		if (teams != null) {
			ArrayList<Marker> markerOverlays = teams.getMarkerOverlays();
			if (markerOverlays != null) {
				Iterator<Marker> it = markerOverlays.iterator();
				while (it.hasNext()) {
					Marker marker = it.next();
					if (marker != null) {
						marker.remove();
					}
				}
				markerOverlays.clear();
			}

			Iterator<Marker> it = teams.getMarkers().values().iterator();
			while (it.hasNext()) {
				Marker marker = it.next();
				marker.remove();
			}
			if (teams.getMarkers() != null) {
				teams.getMarkers().clear();
			}
			if (teams.getMarkerOptions() != null) {
				teams.getMarkerOptions().clear();
			}
		}

	}

	protected void clearPuzzleOverlays() {
		if (waypointMarkerMap != null) {
			waypointMarkerMap.clear();
		}
	}

	protected void clearEvents() {
		if (eventMarkerMap != null) {
			eventMarkerMap.clear();
		}
	}

	/**
	 * Tracks team markers by team id together with their options, plus a list of every marker
	 * added.
	 */
	private class TeamsLayer {
		private ConcurrentHashMap<Integer, Marker> markers = new ConcurrentHashMap<Integer, Marker>();
		private ConcurrentHashMap<Integer, MarkerOptions> markerOptions = new ConcurrentHashMap<Integer, MarkerOptions>();

		private ArrayList<Marker> mOverlays = new ArrayList<Marker>();

		public TeamsLayer() {

		}

		/**
		 * Adding the same team twice keeps both markers in the list, but only the latest one in
		 * the maps.
		 */
		public void addMarker(Integer teamId, Marker marker, MarkerOptions mOptions) {
			mOverlays.add(marker);
			markers.put(teamId, marker);
			markerOptions.put(teamId, mOptions);
		}

		public ConcurrentHashMap<Integer, MarkerOptions> getMarkerOptions() {
			return markerOptions;
		}

		public ConcurrentHashMap<Integer, Marker> getMarkers() {
			return markers;
		}

		public ArrayList<Marker> getMarkerOverlays() {
			return mOverlays;
		}

		public Marker getMarkerOfTeam(Integer teamId) {
			return markers.get(teamId);
		}

		public int size() {
			return mOverlays.size();
		}
	}

	@Override
	public void onCameraIdle() {
		// Saves the zoom after each camera move, so a zoom the user chose is kept across pauses
		// and recentering.
		if (googleMap != null) {
			// remember the current zoom level
			storeZoomLevel(googleMap.getCameraPosition().zoom);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Low-pass filter: with gravity x at 0 and readings of 9.8, the value becomes 4.9,
				// then 7.35.
				mGravity[0] = (alpha * mGravity[0]) + (1-alpha)*event.values[0];
				mGravity[1] = (alpha * mGravity[1]) + (1-alpha)*event.values[1];
				mGravity[2] = (alpha * mGravity[2]) + (1-alpha)*event.values[2];
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

				mGeomagnetic[0] = (alpha * mGeomagnetic[0]) + (1-alpha)*event.values[0];
				mGeomagnetic[1] = (alpha * mGeomagnetic[1]) + (1-alpha)*event.values[1];
				mGeomagnetic[2] = (alpha * mGeomagnetic[2]) + (1-alpha)*event.values[2];
			}
			// getRotationMatrix returns false for unusable readings, and the last azimuth is then
			// kept. Remapping X and Z treats the device as held upright, so the azimuth follows
			// the direction its back faces.
			if (SensorManager.getRotationMatrix(inRotation, null, mGravity, mGeomagnetic)) {
				float[] orientation = new float[3];
				SensorManager.remapCoordinateSystem(inRotation, SensorManager.AXIS_X, SensorManager.AXIS_Z,
						outRotation);
				SensorManager.getOrientation(outRotation, orientation);

				float azimuth = (float) Math.toDegrees(orientation[0]); // orientation
				// Shifts the azimuth into the 0 to 360 range; -90 becomes 270.
				mCurrentDegree = (azimuth + 360) % 360;
			}
			// The first phase starts a single tilt animation once 0.75 s have passed and ignores
			// sensorIsPaused. After that animation ends, each update starts a new animation only
			// when none is running and follow mode is not animating.
			if(!animateTo3DMode)
			{
				if((System.nanoTime() - compassStartTime) / 1E9 >= 0.75 && isInAnimationMode == false){
					isInAnimationMode = true;
					CancelableCallback clb = new CancelableCallback() {
						
						@Override
						public void onFinish() {
							animateTo3DMode = true;
							isInAnimationMode = false;
						}
						
						@Override
						public void onCancel() {
							animateTo3DMode = true;
							isInAnimationMode = false;
						}
					};
					animateToCamera3D(mCurrentDegree, googleMap.getCameraPosition().zoom, googleMap.getCameraPosition().target, clb);
				}
			}
			else{
				if(sensorIsPaused) {
					Log.v(LOG_TAG, "skipped 3D Mode");
					return;
				}
				if((System.nanoTime() - compassStartTime) / 1E9 >= 0.75 && isInAnimationMode == false){
					isInAnimationMode = true;
					CancelableCallback clb = new CancelableCallback() {
						
						@Override
						public void onFinish() {
							isInAnimationMode = false;
						}
						
						@Override
						public void onCancel() {
							isInAnimationMode = false;
						}
					};
					animateToCamera3D(mCurrentDegree, googleMap.getCameraPosition().zoom, googleMap.getCameraPosition().target, clb);
				}
			}
			}
	}

}
