/*
 * Singleton around Android Bluetooth discovery. initHoldBluetooth stores the application context
 * and the UpdateList, and scan registers a found-device receiver once and starts discovery. Every
 * device the system reports is wrapped in a DeviceModule and passed on. stopScan undoes both the
 * registration and the discovery. initHoldBluetooth must come first, because scan and stopScan use
 * the stored context and listener. Failures are reported as update(true, null) rather than thrown.
 */
package com.torrodor.pprobot.other;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hc.bluetoothlibrary.DeviceModule;

/**
 * desc   : 蓝牙模块查找: finds Bluetooth modules nearby through Android's Bluetooth discovery and
 * reports each one to the UpdateList; holds the module of the device the user opened.
 */
public final class HoldBluetooth {

    private static final HoldBluetooth INSTANCE = new HoldBluetooth();

    private Context context;
    private UpdateList updateList;
    /**
     * Keeps registerReceiver and unregisterReceiver to one call each per scan cycle; unregistering
     * a receiver that is not registered throws.
     */
    private boolean receiverRegistered;
    /** The module of the device the user opened last. */
    private DeviceModule targetDevice;

    /** One report per found module: names a wrong charset turned into U+FFFD go to updateMessyCode. */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // RSSI falls back to Short.MIN_VALUE when the broadcast carries none.
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
            DeviceModule module = new DeviceModule(device, rssi);
            // A device without a name is reported the normal way.
            if (name != null && name.indexOf('\uFFFD') >= 0) {
                updateList.updateMessyCode(false, module);
            } else {
                updateList.update(false, module);
            }
        }
    };

    private HoldBluetooth() {}

    public static HoldBluetooth getInstance() {
        return INSTANCE;
    }

    public void initHoldBluetooth(Activity activity, UpdateList updateList) {
        // The application context outlives the activity, so the registered receiver does not hold
        // on to the screen.
        this.context = activity.getApplicationContext();
        this.updateList = updateList;
    }

    /**
     * Starts discovery; a discovery already running is started anew when restart is true. No
     * Bluetooth, Bluetooth off or no permission is reported as update(true, null).
     */
    public void scan(boolean restart) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            updateList.update(true, null);
            return;
        }
        if (!receiverRegistered) {
            // Registered on the first scan and kept across restarts; only stopScan removes it.
            context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            receiverRegistered = true;
        }
        try {
            if (adapter.isDiscovering()) {
                // Without restart, a running discovery is left alone and nothing is reported.
                if (!restart) {
                    return;
                }
                // Cancelling first lets startDiscovery begin a fresh round.
                adapter.cancelDiscovery();
            }
            // startDiscovery returning false is reported as an error too.
            if (!adapter.startDiscovery()) {
                updateList.update(true, null);
            }
        } catch (SecurityException e) {
            // A refused permission is reported the same way as Bluetooth being off.
            updateList.update(true, null);
        }
    }

    public void stopScan() {
        if (receiverRegistered) {
            context.unregisterReceiver(foundReceiver);
            receiverRegistered = false;
        }
        BluetoothAdapter adapter = getAdapter();
        // Without an adapter there is no discovery to cancel.
        if (adapter == null) {
            return;
        }
        try {
            adapter.cancelDiscovery();
        } catch (SecurityException e) {
            // without the scan permission no discovery was started
        }
    }

    public void setTargetDevice(DeviceModule targetDevice) {
        this.targetDevice = targetDevice;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system offers no Bluetooth service; scan reports this as an error.
        return manager == null ? null : manager.getAdapter();
    }

    public interface UpdateList {

        /** A module found, or errCode true with no module when discovery could not run. */
        void update(boolean errCode, DeviceModule device);

        /** A module whose name came in garbled. */
        void updateMessyCode(boolean errCode, DeviceModule device);
    }
}
