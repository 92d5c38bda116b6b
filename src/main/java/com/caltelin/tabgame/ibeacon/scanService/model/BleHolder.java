/*
 * Collects repeated scan readings for one Bluetooth device, keeping the newest non-null
 * advertisement bytes and a rounded running mean of RSSI weighted by how many scans have been
 * merged.
 */
package com.caltelin.tabgame.ibeacon.scanService.model;

import android.bluetooth.BluetoothDevice;

public class BleHolder {
    private BluetoothDevice device;
    private int rssi;
    private int scanCount = 0;
    private byte[] advertisement;

    public BleHolder(final BluetoothDevice device, final int rssi, final byte[] advertisement) {
        this.device = device;
        this.rssi = rssi;
        // The constructor's reading counts as the first scan, so the first merge weights it as one
        // sample.
        this.scanCount = 1;
        this.advertisement = advertisement;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public void addRSSIScan(final int rssi, final byte[] advertisement) {
        // A null advertisement keeps the previous bytes.
        if (advertisement != null) {
            this.advertisement = advertisement;
        }
        // For example, -60 after one scan plus -61 gives -60.5, which Math.round turns into -60.
        this.rssi = (int) Math.round((double) (this.rssi * this.scanCount + rssi) / (this.scanCount + 1));
        this.scanCount += 1;
    }

    public byte[] getAdvertisement() {
        return advertisement;
    }

    @Override
    public String toString() {
        // Formats as address:rssi(scanCount).
        return new StringBuffer()
                .append(device.getAddress())
                .append(":")
                .append(rssi)
                .append("(")
                .append(scanCount)
                .append(")")
                .toString();
    }
}
