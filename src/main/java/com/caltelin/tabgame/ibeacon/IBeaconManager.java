/*
 * Keeps a single app-wide registry of known iBeacons, drives repeated BLE scan intervals, and
 * answers how far a waypoint is from its nearest beacon. The scanner reports each advertisement
 * through foundDevice; the manager parses it, finds the registered beacon with the same UUID,
 * major and minor, and stores its RSSI, TX power, battery state and timestamp. Scanning starts
 * through startScanLoop, and every scanStopped callback starts the next interval for as long as
 * the running flag stays set. stopScanning clears that flag, which ends the loop. Listeners are
 * told when an interval ends or when the scanner cannot start.
 */
package com.caltelin.tabgame.ibeacon;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.ibeacon.bleScanner.BleScanner_;
import com.caltelin.tabgame.ibeacon.bleScanner.IBluetoothLeScanningCallback;
import com.caltelin.tabgame.ibeacon.bleScanner.model.Advertisement;
import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;
import com.caltelin.tabgame.model.WaypointDB;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class  IBeaconManager  implements IBluetoothLeScanningCallback{
    private static final String LOG_TAG = IBeaconManager.class.getName();
    /**
     * AD type for manufacturer-specific data in a BLE advertisement, which is where the iBeacon
     * fields sit.
     */
    private static final int MAN_DATA = 0xFF;
    private static IBeaconManager instance;
    private Context context;
    protected BleScanner_ bleScanner = null;
    /**
     * Gates the scan loop: startScanProcess only restarts a scan while this is true.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private ArrayList<IBeaconsListener> iBeaconsListeners = new ArrayList<>();
    private BluLocs registeredBluLocs = new BluLocs();

    private IBeaconManager(Context context){
        this.context = context;
    }

    /**
     * Context fallback order is the argument, then the current activity, then the app context;
     * only the application context is kept. Returns null if none is available, and later arguments
     * are ignored once an instance exists.
     */
    public static IBeaconManager getInstance(Context context){
        if (instance == null){
            Context myContext = context;
            if (myContext == null){
                myContext = TabtourApp.getCurrentActivity();
            }
            if (myContext == null){
                myContext = TabtourApp.getAppContext();
            }
            if (myContext != null){
                instance = new IBeaconManager(myContext.getApplicationContext());
            }else {
                Log.e(LOG_TAG, "Could not start iBeacon manager because context is null.");
            }
        }
        return instance;
    }

    @Override
    public void foundDevice(BluetoothDevice device, int rssi, byte[] advert) {
        if (registeredBluLocs != null){
            registeredBluLocs.blulocFound(device, rssi, advert);
        }
    }

    @Override
    public void scanStarted() {
    }

    /**
     * Only planned stops are reported to listeners, but both kinds try to start the next interval.
     */
    @Override
    public void scanStopped(boolean planned) {
        if (planned){
            for (IBeaconsListener iBeaconsListener: iBeaconsListeners){
                if (iBeaconsListener != null){
                    iBeaconsListener.scanIntervalStopped();
                }
            }
        }
        // start next interval if beacons are present
        startScanProcess();
    }

    @Override
    public void initializationFailed(BleError errorType) {
        stopScanning();
        for (IBeaconsListener iBeaconsListener : iBeaconsListeners){
            if (iBeaconsListener != null){
                iBeaconsListener.initializationFailed(errorType);
            }
        }
    }

    /**
     * Returns -1 when BLE is unavailable below API 18, the waypoint is null, it is not an iBeacon
     * check-in, or it lists no beacons. Otherwise it takes the smallest non-negative reading among
     * its beacon ids, capped at 30. For example, readings 12.5, -1 and 40 give 12.5. If every
     * reading is 30 or more, or none is usable, it returns -1.
     */
    public double getDistanceToBluLoc(WaypointDB bluLoc){
        double distance = -1.0;
        double maxDistance = 30.0;

        if (android.os.Build.VERSION.SDK_INT < 18){
            return distance;
        }
        if (bluLoc == null){
            return distance;
        }
        if (bluLoc.getCheckInType() != CheckInType.withIBeacon){
            return distance;
        }
        if (bluLoc.getIbeacons() == null || bluLoc.getIbeacons().size() <= 0){
            return distance;
        }

        double myMin = maxDistance;
        for (Integer ibeaconId : bluLoc.getIbeacons()){
            if (ibeaconId == null){
                continue;
            }
            double dist = getDistanceToBluLoc(ibeaconId);
            if (dist < 0){
                continue;
            }
            if (dist < myMin){
                myMin = dist;
            }
        }
        if (myMin >= maxDistance){
            myMin = -1.0;
        }
        return myMin;
    }

    private double getDistanceToBluLoc(int id){
        return getDistanceToBluLoc(registeredBluLocs.getBlulocById(id));
    }

    /**
     * get last known distance of the registered ibeacon with the given uuid, major and minor id
     */
    private double getDistanceToBluLoc(String uuid, int majorId, int minorId){
        return getDistanceToBluLoc(registeredBluLocs.getBlulocByUuidAndMajorAndMinor(uuid, majorId, minorId));
    }

    /**
     * Unknown ids give -1, so the caller's negative check skips them.
     */
    private double getDistanceToBluLoc(BlBluloc bluLoc){
        if (bluLoc == null){
            return -1.0;
        }
        return bluLoc.getLastKnownDistance();
    }

    /**
     * Passing true tears down the current scanner so that a fresh one is built. With false, a loop
     * that is already running is left alone.
     */
    public void startScanLoop(boolean stopCurrent){
        if (android.os.Build.VERSION.SDK_INT < 18){
            return;
        }
        if (stopCurrent){
            stopScanning();
        }
        if (!isRunning()){
            this.startScanning();
        }
    }

    /** Starts scanning if iBeacons are registered; notifies registered iBeaconListeners if no scanner is available. */
    private void startScanning(){
        if (!hasIbeacons()){
            stopScanning();
            return;
        }
        // A new scanner is built on every start, and this manager is attached as its callback
        // before initialization.
        this.bleScanner = new BleScanner_(this.context);
        bleScanner.setScannerCallback(this);
        if (bleScanner.initBlueToothScanner()){
            // The flag is set before the first scan so that startScanProcess passes its guard. On
            // failure it stays false, so no scan loop begins.
            setRunning(true);
            startScanProcess();
        }else {
            // call listener
            for (IBeaconsListener iBeaconsListener : iBeaconsListeners){
                if (iBeaconsListener != null){
                    iBeaconsListener.scannerNotAvailable();
                }
            }
        }
    }

    private void startScanProcess(){
        if (isRunning() && this.bleScanner != null){
            this.bleScanner.startScan();
        }
    }

    public void stopScanning(){
        if (android.os.Build.VERSION.SDK_INT < 18){
            return;
        }
        // The flag is cleared before stopScan so that a scanStopped callback arriving afterwards
        // does not start another interval.
        setRunning(false);
        if (this.bleScanner != null) {
            this.bleScanner.stopScan();
            // Detaching the callback stops this scanner from reporting into the manager. A later
            // start builds a new scanner anyway.
            this.bleScanner.setScannerCallback(null);
        }
    }

    private boolean hasIbeacons(){
        if (registeredBluLocs != null && registeredBluLocs.size() > 0){
            return true;
        }
        return false;
    }

    public void registerIBeaconsListener(IBeaconsListener iBeaconsListener){
        if (android.os.Build.VERSION.SDK_INT < 18){
            return;
        }
        if (iBeaconsListener == null){
            return;
        }
        if (this.iBeaconsListeners == null){
            this.iBeaconsListeners = new ArrayList<>();
        }
        // Removing the listener first keeps it in the list only once and moves it to the end of
        // the notification order.
        iBeaconsListeners.remove(iBeaconsListener); // remove old entry
        iBeaconsListeners.add(iBeaconsListener);
    }

    public void unregisterIBeaconsLinstener(IBeaconsListener iBeaconsListener){
        if (android.os.Build.VERSION.SDK_INT < 18){
            return;
        }
        if (iBeaconsListener == null){
            return;
        }
        if (this.iBeaconsListeners == null){
            this.iBeaconsListeners = new ArrayList<>();
        }
        iBeaconsListeners.remove(iBeaconsListener);
    }

    public void addBluLoc(BlBluloc bluLoc){
        this.registeredBluLocs.addBluloc(bluLoc);
    }

    /**
     * Returns the live map, so changes made through it alter the registry directly.
     */
    public SparseArray<BlBluloc> getBluLocs(){
        return this.registeredBluLocs.getBlulocs();
    }

    public void removeBluLoc(BlBluloc bluLoc){
        this.registeredBluLocs.remove(bluLoc);
    }

    public void clear(){
        // Scanning stops before the registry is emptied.
        this.stopScanning();
        this.registeredBluLocs.clear();
    }

    /**
     * Registry of beacons keyed by their integer id in a SparseArray. Advertisement lookups search
     * it linearly by UUID, major and minor.
     */
    private class BluLocs {
        private SparseArray<BlBluloc> blulocMap = new SparseArray<>();

        public int size(){
            return this.blulocMap.size();
        }

        void addBluloc(BlBluloc bluloc){
            if (bluloc == null){
                return;
            }
            // If the id is already present, the existing entry is kept and the new object is
            // ignored.
            if (getBlulocById(bluloc.getId()) == null){
                blulocMap.put(bluloc.getId(), bluloc);
            }
        }

        private BlBluloc getBlulocByUuidAndMajorAndMinor(String uuid, int majorId, int minorId){
            if (uuid == null){
                return null;
            }
            BlBluloc bluloc;
            for (int i= 0; i < blulocMap.size(); i++){
                bluloc = blulocMap.valueAt(i);
                // The UUID match ignores case, while major and minor must match exactly. This
                // assumes every stored beacon has a non-null UUID.
                if (bluloc.getUuid().equalsIgnoreCase(uuid) && bluloc.getMajorId() == majorId && bluloc.getMinorId() == minorId){
                    return bluloc;
                }
            }
            return null;
        }

        BlBluloc getBlulocById(int id){
            return blulocMap.get(id);
        }

        SparseArray<BlBluloc> getBlulocs(){
            return blulocMap;
        }

        /**
         * Advertisements that cannot be parsed as beacons, or that match no registered beacon, are
         * dropped without effect.
         */
        void blulocFound(BluetoothDevice device, int rssi, byte[] advert){
            if (device == null){
                return;
            }
            String address = device.getAddress();
            Advertisement advertisement = Advertisement.getAdvertisement(Utils.parseScanRecordAsSparseArray(advert, MAN_DATA));
            if (advertisement == null){
                return;
            }
            BlBluloc bluloc = getBlulocByUuidAndMajorAndMinor(advertisement.getProximityUuid(), advertisement.getMajor(), advertisement.getMinor());
            if (bluloc != null){
                bluloc.setAddress(address);
                bluloc.setRssi(rssi);
                bluloc.setTxPower(advertisement.getTxPower());
                // elapsedRealtime is monotonic since boot, so the age of a reading is unaffected
                // by changes to the wall clock.
                bluloc.setDistanceTimeStamp(SystemClock.elapsedRealtime());
                bluloc.setBatteryState(advertisement.getBatterystate());
            }
        }

        public void remove(BlBluloc bluLoc) {
            if (bluLoc == null){
                return;
            }
            blulocMap.remove(bluLoc.getId());
        }

        public void clear() {
            blulocMap.clear();
        }
    }

    public boolean isRunning(){
        return this.isRunning.get();
    }

    private void setRunning(boolean value){
        this.isRunning.set(value);
    }
}
