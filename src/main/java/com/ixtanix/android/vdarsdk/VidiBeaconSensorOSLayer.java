/*
 * Tracks nearby beacons from raw BLE advertisements and passes their signal strength to a native
 * annotation object. Callers request scanning through startScanning and stopScanning, which run on
 * the UI thread. The internal start path binds the beacon service first, queuing itself in
 * runnableAfterBind until onBeaconServiceConnect replays the queue. While scanning runs,
 * onNonBeaconLeScan records the last time and RSSI per serial in the shared beacons map, and a
 * timer drops entries older than 5 seconds, reporting -999 for them on the rendering thread.
 * Activity resume and pause restart and stop the internal scan while the caller's request stays
 * set.
 */
package com.ixtanix.android.vdarsdk;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.SDKController;
import com.ixtanix.android.vdarsdk.jni.VidiBeaconOSLayer_Android;
import com.ixtanix.vidibeacon.BeaconConsumer;
import com.ixtanix.vidibeacon.BeaconManager;
import com.ixtanix.vidibeacon.BleNotAvailableException;
import com.ixtanix.vidibeacon.Identifier;
import com.ixtanix.vidibeacon.Region;
import com.ixtanix.vidibeacon.logging.LogManager;
import com.ixtanix.vidibeacon.service.scanner.NonBeaconLeScanCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VidiBeaconSensorOSLayer implements NonBeaconLeScanCallback, BeaconConsumer{
    private final static String TAG ="VidiBeaconSensorOSLayer";


    /**
     * Takes the beacon manager from the application context of the SDK's current activity, so an
     * activity must exist when this is constructed.
     */
    public VidiBeaconSensorOSLayer(VidiBeaconOSLayer_Android annotation) {
        this.jniAnnotation = annotation;

        beaconManager = BeaconManager.getInstanceForApplication(VDARSDKController.getAndroidActivity().getApplicationContext());
    }

    /**
     * Stops scanning and drops the native reference under the object lock; later scan and timer
     * callbacks see the null annotation and skip the native update.
     */
    public void clearJNIInstance(){
        synchronized (this){
            this.stopScanning();
            this.jniAnnotation = null;
        }
    }

    /**
     * Native receiver of updateSensorData calls; while it is null, updates are dropped.
     */
    private VidiBeaconOSLayer_Android jniAnnotation = null;

    private Region vidiregion = null;
    /**
     * What the caller asked for, kept across pauses so that onActivityResumed knows to restart.
     */
    private boolean scanning = false;
    /**
     * Whether ranging and the sweep timer are actually running now.
     */
    private boolean scanningInternal = false;
    /**
     * Whether activityCallbacks is currently registered with the Application.
     */
    private boolean activityBinded = false;

    private BLEAdParser adParser = new BLEAdParser();

    private Timer deadBeaconTimer = null;

    private BeaconManager beaconManager;

    /**
     * Service binding progress; it decides whether internal start and stop run now or wait for
     * onBeaconServiceConnect.
     */
    BindingState bindingState=BindingState.NOT_BINDED;

    /**
     * Start and stop calls made while binding, replayed in order once the service connects.
     */
    private ArrayList<Runnable> runnableAfterBind=new ArrayList<>();

    /**
     * Returns true at once because the work is posted to the UI thread. Lifecycle callbacks are
     * registered only with an Application context on API 14 or later; otherwise only an error is
     * logged and scanning still starts.
     */
    public boolean startScanning(){
        VDARSDKController.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!activityBinded) {

                    Context context=VDARSDKController.getAndroidActivity().getApplicationContext();
                    if(context instanceof Application && android.os.Build.VERSION.SDK_INT >= 14) {
                        ((Application) context).registerActivityLifecycleCallbacks(activityCallbacks);
                        activityBinded = true;
                    }else{
                        LogManager.e(TAG,"Context is not an application instance, so we cannot use the BackgroundPowerSaver");
                    }
                }

                if(!scanning){
                    startScanningInternal();
                }
                scanning=true;
            }
        });
        return true;
    }


    /**
     * Three-way on binding state: while BINDING it defers itself; when NOT_BINDED it sets BINDING,
     * queues itself and requests a bind, so onBeaconServiceConnect reruns it on the BINDED branch.
     */
    private void startScanningInternal(){
        if(bindingState==BindingState.BINDING){
            runnableAfterBind.add(new Runnable() {
                @Override
                public void run() {
                    startScanningInternal();
                }
            });
            return ;
        }

        // Does nothing when ranging already runs or the app is active in the background, and in
        // that case nothing is queued for later.
        if(!scanningInternal && SDKController.getInstance().getCurrentApplicationState()!=SDKController.ApplicationState.ACTIVE_IN_BACKGROUND) {


            if (bindingState!=BindingState.NOT_BINDED) {
                scanningInternal=true;
                // Registers this object for non-beacon scan results before ranging begins, so no
                // packet arrives without a handler.
                beaconManager.setNonBeaconLeScanCallback(this);
                vidiregion = new Region("vidibeacon",
                        Arrays.asList(Identifier.fromBytes(new byte[]{78, 0, 0}, 0, 3, false)));
                try {
                    beaconManager.startRangingBeaconsInRegion(vidiregion);
                } catch (RemoteException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }


                // Cancels any earlier timer so only one sweep timer runs at a time.
                if(deadBeaconTimer!=null){
                    deadBeaconTimer.cancel();
                    deadBeaconTimer.purge();
                    deadBeaconTimer=null;
                }
                deadBeaconTimer=new Timer("DeadBeaconTimer");

                // First sweep after 5 s, then every 5 s, on the timer's own thread rather than the
                // UI thread.
                deadBeaconTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {

                        removeDeadBeacons();

                    }
                },5000,5000);

            }else{
                bindingState=BindingState.BINDING;
                runnableAfterBind.add(new Runnable() {
                    @Override
                    public void run() {
                        startScanningInternal();
                    }
                });

                VDARSDKController.getInstance().bindBeaconService(this);
            }
        }
    }

    /**
     * Runs on the timer thread: it collects expired serials under the map lock and notifies the
     * native side outside it. Example: a beacon last seen at t=1000 ms is removed by a sweep at
     * t=6001 or later; with sweeps 5 s apart, an entry can linger almost 10 s after its last
     * packet.
     */
    private void removeDeadBeacons(){
        // check deadbeacons
        final ArrayList<String> deletedBeacons = new ArrayList<>();

        synchronized (beacons) {
            final long current=System.currentTimeMillis();
            for(Iterator<Map.Entry<String,BeaconRecord>> it = beacons.entrySet().iterator();it.hasNext();){
                Map.Entry<String,BeaconRecord> entry=it.next();
                // The beacons are declared dead if we didn't receive their packet for more than 5 seconds
                if(current-entry.getValue().lastUpdated>5*1000){
                    deletedBeacons.add(entry.getKey());
                    it.remove();
                }
            }
        }

        // Take this opportunity to update the RSSI for the dead beacons
        final VidiBeaconOSLayer_Android annotation = jniAnnotation;
        if(annotation!=null) {
            VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
                @Override
                public void run() {
                    for (String serial : deletedBeacons) {
                        // -999 matches the value getBeaconRSSI returns for serials that are not
                        // tracked.
                        annotation.updateSensorData(serial, -999.0f, -1);
                    }
                }
            });
        }
    }



    /**
     * Deferred while binding and a no-op when ranging is not running; otherwise it cancels the
     * timer, stops ranging, unbinds and resets to NOT_BINDED, so the next start binds again.
     */
    private void stopScanningInternal(){
        if(bindingState==BindingState.BINDING){
            runnableAfterBind.add(new Runnable() {
                @Override
                public void run() {
                    stopScanningInternal();
                }
            });
            return;
        }
        if(!scanningInternal)
            return ;
        scanningInternal=false;

        if(deadBeaconTimer!=null){
            deadBeaconTimer.cancel();
            deadBeaconTimer.purge();
            deadBeaconTimer=null;
        }

        if(vidiregion!=null){
            try {
                beaconManager.stopRangingBeaconsInRegion(vidiregion);
            } catch (RemoteException e) {
                Log.e(TAG,Log.getStackTraceString(e));
            }
            vidiregion=null;
        }

        VDARSDKController.getInstance().unbindBeaconService(this);
        bindingState=BindingState.NOT_BINDED;
    }

    /**
     * Only resume and pause act, and only while the caller wants scanning; they fire for any
     * activity of the application.
     */
    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if(scanning)
                startScanningInternal();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if(scanning)
                stopScanningInternal();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };



    /**
     * Mirrors startScanning: it is posted to the UI thread and returns true immediately, before
     * anything has stopped.
     */
    public boolean stopScanning(){
        VDARSDKController.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(activityBinded) {
                    Context context=VDARSDKController.getAndroidActivity().getApplicationContext();
                    if(context instanceof Application) {
                        ((Application) context).unregisterActivityLifecycleCallbacks(activityCallbacks);
                        activityBinded = false;
                    }else{
                        LogManager.e(TAG,"Context is not an application instance, so we cannot use the BackgroundPowerSaver");
                    }
                }

                if(scanning) {
                    stopScanningInternal();
                }
                scanning=false;
            }
        });
        return true;
    }

    /**
     * Per-serial state: the last packet time in milliseconds and its RSSI; lastUpdated 0 makes the
     * first packet always pass the 5-minute check in onNonBeaconLeScan.
     */
    class BeaconRecord {
        String serial;
        long lastUpdated=0;
        int rssi;
    };

    /**
     * Written from the scan callback and read by sweeps, clearState and getBeaconRSSI; every map
     * access is guarded by synchronized(beacons).
     */
    private HashMap<String, BeaconRecord> beacons = new HashMap<>();

    /**
     * Empties the map on the UI thread and reports -999 for every serial that was present; it
     * returns true before this work runs.
     */
    public boolean clearState() {
        VDARSDKController.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> deletedBeacons = new ArrayList<>();

                synchronized (beacons) {
                    final long current=System.currentTimeMillis();
                    for(Iterator<Map.Entry<String,BeaconRecord>> it = beacons.entrySet().iterator();it.hasNext();){
                        Map.Entry<String,BeaconRecord> entry=it.next();
                        deletedBeacons.add(entry.getKey());
                    }
                    beacons.clear();
                }

                // Take this opportunity to update the RSSI for the dead beacons
                if(jniAnnotation!=null) {
                    VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String serial : deletedBeacons) {
                                jniAnnotation.updateSensorData(serial, -999.0f, -1);
                            }
                        }
                    });
                }
            }
        });

        return true;
    }

    /**
     * False when the library throws BleNotAvailableException, otherwise whatever
     * checkHardwareSupport reports.
     */
    public boolean isAvailable(){
        try {
            return beaconManager.checkHardwareSupport();
        } catch (BleNotAvailableException e) {
            return false;
        }
    }


    /**
     * Returns the last RSSI as a float, or -999 when the serial was never seen or was removed by a
     * sweep or clearState.
     */
    public float getBeaconRSSI(String serial){
        int rssi=-999;

        synchronized (beacons) {
            BeaconRecord lastRecord = beacons.get(serial);
            if (lastRecord != null) {
                rssi = lastRecord.rssi;
            }
        }

        return rssi;
    }


    /**
     * The advertising payload is Base64-encoded without line breaks and sent with its serial
     * through the remote controller on the UI thread.
     */
    private void sendVidiBeaconRecord(BLEAdParser.VidiBeaconRecord record){
        final String advData=Base64.encodeToString(record.advDataToSend, Base64.NO_WRAP);
        final String serial=record.serial;

        VDARSDKController.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VDARRemoteController.getInstance().sendBeaconData(advData, serial);
            }
        });
    }


    @Override
    public void onNonBeaconLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
        // Packets the parser does not recognise yield null and are ignored.
        final BLEAdParser.VidiBeaconRecord record=adParser.getAdvertisedVidiBeacon(scanRecord);
        if(record!=null) {
            final long current=System.currentTimeMillis();

            BeaconRecord beaconRecord=null;
            synchronized (beacons){
                beaconRecord=beacons.get(record.serial);
                if(beaconRecord==null){
                    beaconRecord = new BeaconRecord();
                    beaconRecord.serial=record.serial;
                    beacons.put(beaconRecord.serial,beaconRecord);
                }
            }


            // Remote sends are throttled per serial: a new record has lastUpdated 0 and is sent.
            // Because lastUpdated advances with each packet, a beacon heard every second is sent
            // only once. A beacon silent for over 5 s is swept away, so it is sent again when it
            // returns.
            if(current-beaconRecord.lastUpdated>5*60*1000) { // 5 minutes
                sendVidiBeaconRecord(record);
            }

            // These fields are updated outside the map lock; only map insertion and lookup are
            // locked.
            beaconRecord.lastUpdated=current;
            beaconRecord.rssi=rssi;

            // Local copy for the same reason as in removeDeadBeacons.
            final VidiBeaconOSLayer_Android annotation = jniAnnotation;
            if(annotation!=null) {
                  VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
                      @Override
                      public void run() {
                          annotation.updateSensorData(record.serial, rssi, -1.0f);
                      }
                });
            }
        }
    }



    /* BeaconConsumer interface */

    @Override
    public void onBeaconServiceConnect() {
        // BINDED is set before draining so replayed startScanningInternal calls take the bound
        // branch instead of queueing again; runnables added during the replay are also run.
        bindingState=BindingState.BINDED;
        while(!runnableAfterBind.isEmpty()){
            Runnable runnable=runnableAfterBind.get(0);
            runnableAfterBind.remove(0);
            runnable.run();
        }
    }

    @Override
    public Context getApplicationContext() {
        // The BeaconConsumer context and the binding calls below are routed through the
        // application context of the SDK's current activity.
        return VDARSDKController.getAndroidActivity().getApplicationContext();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        VDARSDKController.getAndroidActivity().getApplicationContext().unbindService(serviceConnection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        return VDARSDKController.getAndroidActivity().getApplicationContext().bindService(intent,serviceConnection,i);
    }

    /**
     * Tracks the service connection: NOT_BINDED until a bind is requested, BINDING until
     * onBeaconServiceConnect, then BINDED until stopScanningInternal unbinds.
     */
    private enum BindingState {
        NOT_BINDED,
        BINDING,
        BINDED
    }
}
