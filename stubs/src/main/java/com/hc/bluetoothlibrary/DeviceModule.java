/** Stand-in for the HC Bluetooth module library (not served here): one found module, from a BluetoothDevice and its rssi. */
package com.hc.bluetoothlibrary;

import android.bluetooth.BluetoothDevice;

public class DeviceModule {

    private final BluetoothDevice device;
    private final int rssi;

    public DeviceModule(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getMac() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }
}
