/*
 * Runs a repeating indoor-location scan loop over a BLE scanner. Found devices are collected in
 * the shared DeviceStorage singleton; when a scan stops, they become a fingerprint, the storage is
 * cleared, a LocationRequest computes a location, and registered listeners get it before the next
 * scan starts. start() must run first, because the loop restarts only while the running flag is
 * set. Initialization failures reported by the scanner reach listeners as errors.
 */
package com.caltelin.tabgame.ibeacon.scanService;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.ibeacon.bleScanner.BleScanner_;
import com.caltelin.tabgame.ibeacon.bleScanner.IBluetoothLeScanningCallback;
import com.caltelin.tabgame.ibeacon.bleScanner.model.Advertisement;
import com.caltelin.tabgame.ibeacon.scanService.model.BlFingerprint;
import com.caltelin.tabgame.ibeacon.scanService.model.BlulocLocation;
import com.caltelin.tabgame.ibeacon.scanService.model.SingleBlulocFingerprint;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluLocScanService {
    private static final String LOG_TAG = BluLocScanService.class.getCanonicalName();
    private final Object messageMutex = new Object();
    protected BleScanner_ bleScanner = null;
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private AtomicBoolean isScanning = new AtomicBoolean(false);
    private LinkedList<IOnScanServiceMessage> messageListener = new LinkedList<>();

    protected IBluetoothLeScanningCallback scanningCallback = new IBluetoothLeScanningCallback()
    {
        @Override
        public void foundDevice(BluetoothDevice device, int rssi, byte[] advertisement)
        {
            // Devices pile up in the singleton storage until the current scan stops, when they are
            // read and cleared.
            DeviceStorage.getInstance().addDevice(device, rssi, advertisement);
        }

        @Override
        public void scanStarted()
        {
            BluLocScanService.this.setIsScanning(true);
        }

        @Override
        public void scanStopped(boolean planned)
        {
            BluLocScanService.this.setIsScanning(false);

            // compute the location from the devices collected during this scan
            LocationRequest locationRequest = new LocationRequest();
            // The fingerprints must be read before the storage is cleared on the next line, or the
            // location would be computed from an empty set.
            locationRequest.setScannedFingerprints(getScannedFingerprints());
            clearScannedDevices();
            // The result is null when no known, indoor-enabled beacon is left; the notify step
            // then skips listeners.
            BlulocLocation location = locationRequest.calculateLocation();

            notifyListenerForDetectedLocation(location);

            // Restarting the scan here is what keeps the loop going; after stop() clears the
            // running flag, the next stop ends it.
            if (BluLocScanService.this.isRunning())
            {
                bleScanner.startScan();
            }
        }

        @Override
        public void initializationFailed(BleError failure)
        {
            // No scan runs after a failed initialization, so the flag is reset before the error
            // reaches listeners.
            BluLocScanService.this.setIsScanning(false);
            notifyListenerForDetectedError(failure);
        }
    };

    public BluLocScanService(Context context)
    {
        // Scanner
        bleScanner = new BleScanner_(context);
        bleScanner.setScannerCallback(scanningCallback);
    }

    /**
     * Returns the live AtomicBoolean rather than a snapshot, so the caller sees later changes made
     * by the callback.
     */
    public AtomicBoolean getIsScanning()
    {
        return isScanning;
    }

    protected void setIsScanning(boolean isScanning)
    {
        this.isScanning.set(isScanning);
    }

    protected void clearScannedDevices()
    {
        DeviceStorage.getInstance().clear();
    }

    /**
     * Builds one fingerprint entry per device address, pairing the single advertisement chosen
     * from its beacon data with the RSSI stored for that address.
     */
    protected BlFingerprint getScannedFingerprints()
    {
        // get for each found device the beacon data
        BlFingerprint blFingerprint = new BlFingerprint();

        Map<String, SparseArray<Advertisement>> currentScannedDevices = DeviceStorage.getInstance().generateBeaconData();

        for (Map.Entry<String, SparseArray<Advertisement>> entry : currentScannedDevices.entrySet())
        {
            String macAddress = entry.getKey();
            SparseArray<Advertisement> scannedBeacons = entry.getValue();

            // todo: check what should happen if a range of beacons is received - at the time only the first beacon is supported
            Advertisement advertisement = Advertisement.getAdvertisement(scannedBeacons);
            // A null result means no supported advertisement for this device, so the device is
            // left out of the fingerprint.
            if (advertisement == null)
            {
                continue; // skip the blulocs that are not supported by this library
            }

            Integer rssi = DeviceStorage.getInstance().getRSSI(macAddress);
            blFingerprint.addScannedBluloc(new SingleBlulocFingerprint(macAddress, advertisement.getMajor(), advertisement.getMinor(), rssi));
        }

        return blFingerprint;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        bleScanner = null;
    }

    public boolean isRunning()
    {
        return this.isRunning.get();
    }

    protected void setRunning(boolean isRunning)
    {
        this.isRunning.set(isRunning);
    }

    public void stop()
    {
        this.stopThread();

        Log.d(LOG_TAG, "stopping");
    }


    public void start()
    {
        this.startThread();

        // Empties the storage so the first scan's fingerprint holds no devices kept from before
        // start.
        clearScannedDevices();
    }

    protected void startThread()
    {
       // The running flag is set only when initialization succeeds; on failure only a log line is
       // written and no listener is notified.
       if(bleScanner.initBlueToothScanner())
       {
           bleScanner.startScan();
           setRunning(true);
       }
        else
       {
           Log.e(LOG_TAG, "Can not initialize BluetoothScanner");
       }
    }

    protected void stopThread()
    {
        bleScanner.stopScan();
        setRunning(false);
    }

    public void registerListener(IOnScanServiceMessage listener)
    {
        synchronized (messageMutex)
        {
            // Removing first keeps each listener in the list once; registering it again moves it
            // to the end of the notification order.
            messageListener.remove(listener);
            messageListener.add(listener);
        }
    }

    public void unregisterListener(IOnScanServiceMessage listener)
    {
        synchronized (messageMutex)
        {
            messageListener.remove(listener);
        }
    }

    protected void notifyListenerForDetectedLocation(BlulocLocation location)
    {
        // A null location produces no callback at all, so listeners hear nothing after a scan
        // without usable beacons.
        if (location != null)
        {
            for (IOnScanServiceMessage listener : messageListener)
            {
                listener.onLocationFound(location);
            }
        }
    }

    /**
     * Error occurred while indoor location detection
     * @param bleError
     */
    protected void notifyListenerForDetectedError(BleError bleError)
    {
        // A null error is ignored in the same way, and listeners are called in registration order.
        if (bleError != null)
        {
            for (IOnScanServiceMessage listener : messageListener)
            {
                listener.onError(bleError);
            }
        }
    }
}
