package com.caltelin.tabgame;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.location.DorvarioLocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.gps.DorvarioService;
import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.ibeacon.IBeaconsListener;
import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.timer.DorvarioTimerManager;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Activity that handles the communications between an Activity and the DorvarioService.
 * <p/>
 * It will also take care of starting and binding to the DorvarioService run in background.
 */
public abstract class AbstractServiceActivity extends BaseActivity implements ServiceConnection,
        DorvarioService.DorvarioServiceListener, DorvarioTimerManager.DorvarioTimerListener,
        IBeaconsListener {
    private static final int REQUEST_CODE_BLUETOOTH = 444;
    private static final String LOG_TAG = AbstractServiceActivity.class.getSimpleName();
    private DorvarioService dorvarioService;
    private Location oldLocation;
    private boolean askedForBluetooth = false;

    // ask for GPS only once for an app start
    private static boolean shouldAskForGps = true;

    // is a offline dialog already open? this is to prevent open an dialog while the other is
    // already open
    private boolean offlineDialogIsOpen = false;

    @Override
    protected void onResume() {
        super.onResume();
        offlineDialogIsOpen = false;

        IBeaconManager.getInstance(this).registerIBeaconsListener(this);
        startIBeaconLoop();

        DorvarioTimerManager.INSTANCE.addListener(this);

        // Case 1: On Android 8.1 and lower
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            startDorvarioService(); // runs on foreground and background
        }
        // Case 2: On Android >=9
        else {
            if (DorvarioCoreApplication.wasInBackground) {
                Log.d(LOG_TAG, "--App IS in background");
            } else {
                Log.d(LOG_TAG, "--App IS NOT in background");
            }

            // start the service only if the app process is in the foreground
            ActivityManager.RunningAppProcessInfo appProcess;
            ActivityManager amy = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos =
                    amy.getRunningAppProcesses();

            if (procInfos != null) {
                appProcess = procInfos.get(0);

                int importance = appProcess.importance;
                Log.d(LOG_TAG, "--importance: " + importance);

                int foregroundProcess = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

                if (importance <= foregroundProcess) {
                    Log.d(LOG_TAG, "--App IS allowed to start service");
                    startDorvarioService(); // runs on foreground and background
                } else {
                    Log.d(LOG_TAG, "--App IS NOT allowed to start service");
                }
            }
        }
    } // onResume()

    private void startDorvarioService() {
        // Start the service itself, so it can run independently from the activity.
        startService(new Intent(this, DorvarioService.class));

        boolean successfullyBound = bindService(new Intent(this, DorvarioService.class), this, 0);
        Log.d(LOG_TAG, "--Successful bind: " + successfullyBound);

    }

    @Override
    protected void onPause() {

        super.onPause();
        IBeaconManager.getInstance(this).unregisterIBeaconsLinstener(this);

        EventPreference.getInstance().setLastPosition(this, getCurrentLocation());

        DorvarioTimerManager.INSTANCE.removeListener(this);

        if (dorvarioService != null) {
            dorvarioService.setDorvarioServiceListener(null);
        }

        try {
            unbindService(this);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BLUETOOTH:
                // user accepted the bluetooth request
                if (resultCode == RESULT_OK) {
                    IBeaconManager.getInstance(this).startScanLoop(false);

                }
                break;
        }
    }

    /**
     * The Activity now can interact with the background service
     *
     * @param componentName
     *            not used
     * @param binder
     *            a binder object that will be cast as {@link DorvarioService.MyBinder}
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        Log.d(LOG_TAG, "Activity " + this.getClass().getSimpleName() + " onServiceConnected");
        if (binder instanceof DorvarioService.MyBinder) {
            dorvarioService = ((DorvarioService.MyBinder) binder).getService();
            dorvarioService.setDorvarioServiceListener(this);
            doOnBindCall();
        }
        onUpdateDistance(getCurrentLocation());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(LOG_TAG, "Activity " + this.getClass().getSimpleName() + " onServiceDisconnected");
    }

    @Override
    public void onEventTimerFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkFinishText();
            }
        });
    }

    /**
     * Called Every timer tick
     */
    @Override
    public void onGroupActionCountDown() {
        QuestListPreference.INSTANCE.evaluateActions();
        startAutoCheckIn();
    }

    /**
     * Checks the event timer.
     */
    @Override
    public void checkEventTimer() {
        DorvarioTimerManager.INSTANCE.checkEventTimer();
    }

    @Override
    public void scannerNotAvailable() {
        // will be implemented by subclasses if needed
    }

    @Override
    public void initializationFailed(BleError error) {
        if (BleError.BLUETOOTH_NOT_ENABLED == error) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, REQUEST_CODE_BLUETOOTH);
        }
    }

    @Override
    public void scanIntervalStopped() {
        startAutoCheckIn();
    }

    /**
     * Notifies the bound DorvarioService that an activity is bound to it.
     */
    private void doOnBindCall() {
        if (dorvarioService != null) {
            dorvarioService.onBindCallFromActivity();
        }
    }

    /**
     * Get the current location.
     *
     * @return current location, or the last stored location if the service is not bound
     */
    public Location getCurrentLocation() {
        if (dorvarioService != null) {
            return dorvarioService.getCurrentLocation();
        } else {
            return EventPreference.getInstance().getLastLocation(this);
        }
    }

    protected LatLng getCurrentLatLng() {
        if (dorvarioService != null) {
            return dorvarioService.getCurrentLatLng();
        } else {
            return DorvarioLocationClient.locationToLatLng(getCurrentLocation());
        }
    }

    public void resetToEventLocation() {
        if (dorvarioService != null) {
            dorvarioService.resetToEventLocation();
        }
    }

    @Override
    public void onUpdateDistance(Location location) {
        startAutoCheckIn();
    }

    protected boolean isDistanceChangeSignificant(Location location) {
        if (location == null) {
            return false;
        }

        if (oldLocation == null) {
            oldLocation = location;
        }

        boolean hasEnoughDistance = location.distanceTo(oldLocation) > 5000f;
        return hasEnoughDistance;
    }

    protected void startIBeaconLoop() {
        if (!askedForBluetooth) {
            askedForBluetooth = true;
            IBeaconManager.getInstance(this).startScanLoop(false);
        }
    }

    /**
     * Set defines if the app should ask the user for permission to use GPS during an activity.
     * This is only for the first activity as only one time the user should see this dialog.
     *
     * @param ask should ask the user to enable the GPS in system settings
     */
    protected void setShouldAskForGps(boolean ask) {
        shouldAskForGps = ask;
    }

    /**
     * Asks the user to enable the GPS if it's disabled.
     */
    protected void askForGps() {

        if (EventPreference.getInstance().isGPSDisabled()) {
            return;
        }

        if (!shouldAskForGps) {
            return;
        }

        // this should only be called once an app start
        shouldAskForGps = false;

        if (requestLocationPermission(new Callback() {
            @Override
            public void call() {
                doOnBindCall();
                askToTurnOnGps();
            }
        }, null)) {
            askToTurnOnGps();
        }
    }

    /**
     * Ask the user to enable GPS.
     */
    private void askToTurnOnGps() {
        PackageManager packageManager = getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null) {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Util.displayPromptForEnablingGPS(AbstractServiceActivity.this);
                }
            }
        }
    }

    public void startAutoCheckIn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventResponse eventResponse = EventPreference.getInstance().getEventResponse(
                        AbstractServiceActivity.this);
                boolean isEventActiveNow = EventPreference.getInstance()
                        .setEventActiveOrInactiveIfTimeHasCome(AbstractServiceActivity.this);

                if (eventResponse != null && isEventActiveNow) {
                    if (SettingsPreference.isLoggedIn()) {
                        if (eventResponse.isPaused()) {
                            return;
                        }
                        checkInWaypointsAutomatically(eventResponse);
                    }
                }
            }
        });
    }

    /**
     * Checks if a waypoint is in range and check in the waypoint for the user automatically.
     *
     * @param eventResponse
     *            eventResponse
     */
    private void checkInWaypointsAutomatically(EventResponse eventResponse) {

        if (eventResponse != null && eventResponse.getAutoCheckin()) {
            List<Integer> waypointIds;

            // visible waypoints
            waypointIds = QuestListPreference.INSTANCE.getWaypointIdsForAutoCheckIn(false);
            checkInWaypointAutomatically(eventResponse, waypointIds, false);
        }

        // hidden waypoints
        List<Integer> waypointHiddenIds = QuestListPreference.INSTANCE.getWaypointIdsForAutoCheckIn(true);
        checkInWaypointAutomatically(eventResponse, waypointHiddenIds, true);
    }

    private void checkInWaypointAutomatically(final EventResponse eventResponse,
                                              final List<Integer> wpList, final boolean isHidden) {

        if (offlineDialogIsOpen || eventResponse == null) {
            return;
        }

        boolean forceSync = eventResponse.forceToSyncWithServer();
        for (int wpId : wpList) {

            if (false == forceSync || Util.isOnline(this)) {

                WaypointDB wp = QuestListPreference.INSTANCE.getWaypoint(wpId);
                if (wp != null && wp.getStatus() == WaypointStatus.aktiv) {
                    doAutoCheckIn(wp, isHidden);
                }
            } else {
                offlineDialogIsOpen = true;
                // open a dialog
                Util.showNotOnlineDialog(this, new Callback() {
                    @Override
                    public void call() {
                        checkInWaypointAutomatically(eventResponse, wpList, isHidden);
                        offlineDialogIsOpen = false;
                    }
                }, new Callback() {
                    @Override
                    public void call() {
                        offlineDialogIsOpen = false;
                    }
                });
                break; // without this break, dialog will open for ever for each iteration
            }
        }
    }

    /**
     * Does the Check-In for a waypoint on server
     *
     * @param waypointDB WaypointDB
     */
    private void doAutoCheckIn(WaypointDB waypointDB, boolean isHidden) {

        Log.i(LOG_TAG, "Auto Check-In waypoint: " + waypointDB.getWaypointId());

        AutoCheckInController acc = new AutoCheckInController(this, waypointDB.getWaypointId());

        if (waypointListResponseClb != null) {
            acc.setWaypointListClb(waypointListResponseClb);
        }

        try {
            if (acc.isCheckinAllowed()) {
                acc.execute();
            }
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Not used for this class.
     */
    @Override
    public void onTimerFinished(ArrayList<String> list) {}

    /**
     * Not used for this class.
     */
    @Override
    public void onTimerTick() {}

    @Override
    public void onQuestImageTimerFinished() {}
}
