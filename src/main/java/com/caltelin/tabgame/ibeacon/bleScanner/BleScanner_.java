/*
 * Runs timed Bluetooth LE scans through Android's BluetoothAdapter scan API and passes their
 * results and state changes on to one optional callback. initBlueToothScanner checks for LE
 * support and an enabled adapter, and startScan does nothing until it has succeeded. A scan runs
 * until stopScan or until a Handler stops it after the shared scan period. Events go through this
 * class's own callback methods, which forward each one to the registered callback, or drop it when
 * none is set.
 */
package com.caltelin.tabgame.ibeacon.bleScanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

public class BleScanner_ implements IBluetoothLeScanningCallback {
    private static final String LOG_TAG = BleScanner_.class.getSimpleName();

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set just before startLeScan and cleared on either stop path, so a delayed stop that fires
     * after stopScan finds it false and does nothing; volatile because scan results can arrive on
     * another thread.
     */
    private volatile boolean mScanning = false;
    /**
     * A Handler built with no Looper uses the constructing thread's Looper, so the timed stop runs
     * on that thread.
     */
    private Handler mHandler = new Handler();

    private static final long MIN_SCAN_PERIOD = 2000L; //2 seconds
    /**
     * Static, so all instances share it; it is read when a scan starts, so a change applies only
     * to later scans.
     */
    private static long SCAN_PERIOD = MIN_SCAN_PERIOD;

    private Context context;

    private IBluetoothLeScanningCallback scannerCallback;

    public BleScanner_(Context context){
        this.context = context;
    }

    /**
     * timespan for periodic scans,
     *
     * @param scan_period in ms
     * @return true if OK, false otherwise
     */
    public static boolean setScanPeriod(long scan_period){
        // For example, 1500 is rejected and returns false with the period unchanged, while 5000 is
        // stored.
        if (scan_period >= MIN_SCAN_PERIOD){
            SCAN_PERIOD = scan_period;
            return true;
        }
        return false;
    }

    public static long getScanPeriod() {
        return SCAN_PERIOD;
    }

    /**
     * Android calls this for each advertisement seen during a scan, and it is handed on through
     * foundDevice.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            foundDevice(device, rssi, scanRecord);
        }
    };





    public IBluetoothLeScanningCallback getScannerCallback() {
        return this.scannerCallback;
    }

    public void setScannerCallback(IBluetoothLeScanningCallback scannerCallback) {
        this.scannerCallback = scannerCallback;
    }

    /**
     * Failures are reported through initializationFailed as well as the return value, so the
     * callback must be set first to receive them.
     */
    public boolean initBlueToothScanner(){
        // check if the device supports Bluetooth LE
        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            initializationFailed(BleError.NO_BLUETOOTH_LOW_ENERGY_SUPPORT);
            return false;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = bluetoothManager.getAdapter();
        if (this.mBluetoothAdapter == null || (!this.mBluetoothAdapter.isEnabled())){
            initializationFailed(BleError.BLUETOOTH_NOT_ENABLED);
            return false;
        }

        return true;
    }

    public void startScan(){
        if (this.mBluetoothAdapter == null) {
            Log.d(LOG_TAG, "Scanner not initialized correctly");
            return;
        } else if (!this.mBluetoothAdapter.isEnabled()){
            initializationFailed(BleError.BLUETOOTH_NOT_ENABLED);
            return;
        }
        // Rejects a second start while the flag is set, so only one scan and one pending timed
        // stop run at a time.
        if (mScanning) {
            Log.d(LOG_TAG, "scanning already in progress");
            return;
        }
        scanLeDevice(true);
    }

    public void stopScan() {
        scanLeDevice(false);
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScanning) {
                        mScanning = false;
                        if (mBluetoothAdapter != null) {
                            try {
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            } catch (Exception | Error e) {
                                Log.e(LOG_TAG, "", e);
                            }
                        }
                        // true marks the timed stop, while stopScan reports false.
                        scanStopped(true);
                    }
                }
            }, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            scanStarted();
        } else {
            mScanning = false;
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            // Reported even when no scan was running.
            scanStopped(false);
        }
    }

    public boolean isScanning() {
        return mScanning;
    }


    /**
     * Each callback method forwards only when a callback is registered, so events are dropped
     * while it is null.
     */
    @Override
    public void scanStarted() {
        if (getScannerCallback() != null){
            getScannerCallback().scanStarted();
        }
    }

    @Override
    public void scanStopped(boolean planned) {
        if (getScannerCallback() != null){
            getScannerCallback().scanStopped(planned);
        }
    }

    @Override
    public void initializationFailed(BleError errorType) {
        if (getScannerCallback() != null){
            getScannerCallback().initializationFailed(errorType);
        }
    }

    @Override
    public void foundDevice(final BluetoothDevice device, final int rssi, final byte[] advertisement) {
        if (getScannerCallback() != null){
            getScannerCallback().foundDevice(device, rssi, advertisement);
        }
    }
}
