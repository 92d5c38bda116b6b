/*
 * Keeps one process-wide registry of scanned Bluetooth devices, keyed by MAC address, with one
 * holder per device. Scan results come in through addDevice, which creates a holder the first time
 * an address is seen and updates that holder afterwards. Lookup, removal and clearing all work on
 * the same map. generateBeaconData walks every stored holder and parses its advertisement for
 * manufacturer data, leaving out devices whose record fails to parse.
 */
package com.caltelin.tabgame.ibeacon.scanService;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.util.SparseArray;

import com.caltelin.tabgame.ibeacon.bleScanner.ProximityEnum;
import com.caltelin.tabgame.ibeacon.bleScanner.model.Advertisement;
import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;
import com.caltelin.tabgame.ibeacon.scanService.model.BleHolder;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStorage {

    private static final String LOG_TAG = DeviceStorage.class.getSimpleName();


    //TODO export those constants into generic class
    private static final int AD_TYPE_SERVICE_DATA_16_BIT_UUID = 0x02;
    private static final int AD_TYPE_MANUFACTURER_DATA = 0xff;

    private static final byte SIMPLE_KEYS_LSB = (byte) 0xE0;
    private static final byte SIMPLE_KEYS_MSB = (byte) 0xFF;
    private static final int RESULT_SIMPLE_KEYS_SUPPORTED = 0x01;
    private static final int RESULT_GENUINE_SEGFI_BUTTON = 0x02;

    private static final byte SIGNATURE_LSB = (byte)0x53;
    private static final byte SIGNATURE_MSB = (byte)0x48;

    /**
     * Created eagerly when the class loads. The constructor is private, so getInstance is the only
     * way to reach this instance.
     */
    private static final DeviceStorage instance = new DeviceStorage();

    /**
     * Keys are BluetoothDevice.getAddress() strings. ConcurrentHashMap rejects null keys and
     * values, so a device without an address cannot be stored.
     */
    private ConcurrentHashMap<String, BleHolder> storage;
    private DeviceStorage()
    {
        this.storage = new ConcurrentHashMap<>();
    }

    /**
     * Get an instance of the {@link android.bluetooth.BluetoothDevice} manager
     * @return Device manager instance
     */
    public synchronized static DeviceStorage getInstance()
    {
        return DeviceStorage.instance;
    }


    /**
     * Estimates the proximity of a beacon from its signal strength.
     * @param rssi
     * @param txPower
     */
    public static ProximityEnum calculateProximityForBeacon(int rssi, int txPower)
    {
        // Utils.rssiToProximity takes txPower first, which is the reverse of this method's
        // parameter order.
        double proximity = Utils.rssiToProximity(txPower, rssi);
        // Maps the numeric distance estimate to its bucket, so callers only ever see the enum.
        return Utils.getProximityEnum(proximity);
    }


    public void addDevice(BluetoothDevice device, int rssi, byte[] advertisement)
    {
        // Repeated sightings of the same address reuse the existing holder, so each device has at
        // most one entry.
        BleHolder holder = storage.get(device.getAddress());

        String logDescription;
        if (holder != null)
        {
            holder.addRSSIScan(rssi, advertisement);
            logDescription = "updated device: " + holder.toString();
        }
        else
        {
            holder = new BleHolder(device, rssi, advertisement);
            storage.put(device.getAddress(), holder);
            logDescription = "added device: " + holder.toString();
        }

        Log.d(LOG_TAG, logDescription);
    }

    public BluetoothDevice getDevice(String macAddress)
    {
        BleHolder holder = storage.get(macAddress);
        if (holder == null)
        {
            // A null result means the address was never added, or has been removed or cleared
            // since.
            return null;
        }
        return holder.getDevice();
    }

    /**
     * Returns rssi for device or null if device not found
     * @param macAddress
     * @return
     */
    public Integer getRSSI(String macAddress)
    {
        BleHolder holder = storage.get(macAddress);
        if (holder == null)
        {
            return null;
        }
        // The return type is boxed so that null can signal an unknown address; a stored device
        // always yields a value here.
        return holder.getRssi();
    }

    public void removeDevice(String macAddress)
    {
        storage.remove(macAddress);
    }

    public void clear()
    {
        storage.clear();
    }

    /**
     *
     * @return the parsed {@link Advertisement}s of each stored device, keyed by its address
     */
    public Map<String, SparseArray<Advertisement>> generateBeaconData()
    {
        // Builds a new map on every call, so later changes to storage do not show up in a result
        // already returned.
        ConcurrentHashMap<String, SparseArray<Advertisement>> beaconsByMac = new ConcurrentHashMap<>();

        // The values view of a ConcurrentHashMap can be iterated while scans add or remove
        // devices, without a ConcurrentModificationException.
        Collection<BleHolder> holders = this.storage.values();
        Log.d(LOG_TAG, "creating BeaconData for " + holders.size() + " found devices");
        for (BleHolder holder : holders)
        {
            try
            {
                // the following line may throw {@link IndexOutOfBoundsException}
                SparseArray<Advertisement> advertisements = Utils.parseScanRecordAsSparseArray(holder.getAdvertisement(), AD_TYPE_MANUFACTURER_DATA);
                beaconsByMac.put(holder.getDevice().getAddress(), advertisements);
            }
            catch (IndexOutOfBoundsException e)
            {
                // A device whose record fails to parse is left out of the returned map rather than
                // failing the whole call.
                Log.e(LOG_TAG, "could not parse advertisement of " + holder.toString(), e);
            }
        }

        Log.d(LOG_TAG, "created BeaconData for " + beaconsByMac.size() + " found devices");

        return beaconsByMac;
    }

}
