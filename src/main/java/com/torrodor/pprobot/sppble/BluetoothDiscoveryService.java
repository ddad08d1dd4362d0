package com.torrodor.pprobot.sppble;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.torrodor.pprobot.other.HexUtil;
import app.course.db.ble.BleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothDiscoveryService extends Service {
    public static String TAG = "BluetoothDiscoveryService";
    
    private static BluetoothDiscoveryService instance;
    
    private BluetoothAdapter defaultAdapter;
    private BleManager bleManager;
    
    private String extraTag = ""; 
    //服务回调监听
    private BluetoothListener listener;
   
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    private int state = STATE_DISCONNECTED;
    
    
    // Discovery-related variables
    private BluetoothAdapter managerAdapter;
    
    private List<BluetoothDevice> discoveredDevices;
    private List<Integer> rssiList;
    private List<String> typeLabels;
    private boolean discovering;
    private Handler timeoutHandler;
    private static final long DISCOVERY_TIMEOUT_MS = 8000;

   
    public static final int MSG_STATE_CHANGE = 1;
    public static final int MSG_DATA_RECEIVED = 2;
    public static final int MSG_DATA_SENT = 3;
    public static final int MSG_DISCONNECTED = 4;
    public static final int MSG_ERROR_TEXT = 5;
    public static final int MSG_SEND_NEXT = 6;
    public static final int MSG_SEND_CHUNK = 7;

    public static final int MSG_RSSI = 100;
    public static final int MSG_STATE_REPORT = 101;
    
    public static final int MSG_OPEN = 3000;
    public static final int MSG_CLOSE = 3001;
    public static final int MSG_RECONNECT = 3002;
    public static final int MSG_ERROR = 3011;
    
    private String connectedAddress;
    private String connectedName;

    // BLE SPP服务固定 UUID
    public String[] serviceUuids =
        {
            "0000FFE0-0000-1000-8000-00805F9B34FB",
            "0000FFE1-0000-1000-8000-00805F9B34FB",
            "0000FFE1-0000-1000-8000-00805F9B34FB",
    };
    
    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    /**
     * Local Binder class for binding to the service
     */
    public class LocalBinder extends Binder {
        /**
         * Gives direct access to the service object, so binding works only from the same process.
         */
        public BluetoothDiscoveryService getService() {
            // Return this instance so clients can call public methods
            return BluetoothDiscoveryService.this;
        }
    }

    // Handler for background tasks
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
               
                // Takes the head of the queue, so chunks keep their order. An empty queue ends the
                // chain.
                case MSG_SEND_NEXT:
                    if (!pendingChunks.isEmpty()) {
                        byte[] next = pendingChunks.remove(0);
                        Message sendNext = new Message();
                        sendNext.what = MSG_SEND_CHUNK;
                        sendNext.obj = next;
                        messageHandler.sendMessage(sendNext);
                    }
                    break;
                    
                case MSG_SEND_CHUNK:
                    byte[] chunk = (byte[]) msg.obj;
                    // A chunk is only followed by the next one after sendChunk succeeds, with a 30
                    // ms gap. If it fails, the same chunk is retried every 15 ms while the link is
                    // up, and nothing behind it is dequeued meanwhile.
                    if( bleManager.sendChunk(chunk)) {
                        //延时再发送, 一轮发送结束后
                        messageHandler.sendEmptyMessageDelayed(MSG_SEND_NEXT,30);
                    }else if (isConnected()) {
                        Message sendAgain = new Message();
                        sendAgain.what = MSG_SEND_CHUNK;
                        sendAgain.obj = chunk;//这个重发
                        messageHandler.sendMessageDelayed(sendAgain,15);
                    }
                    break;
                case MSG_ERROR_TEXT:
                    String text = (String) msg.obj;
                    if (listener != null) {
                        listener.onError(text);
                    }
                    break;
                    
                // Under this message code the handler delivers received bytes, and under
                // MSG_DATA_SENT it delivers sent bytes. Connection state arrives only through
                // MSG_STATE_CHANGE in arg1. MSG_DATA_RECEIVED and STATE_CONNECTING share the value 2
                // but travel in different fields.
                case MSG_DATA_RECEIVED:
                    byte[] receivedData = (byte[]) msg.obj;
                    if (listener != null) {
                        listener.onDataReceived(receivedData, getRemoteDevice());
                    }
                    break;
                    
                case MSG_DATA_SENT:
                    byte[] sentData = (byte[]) msg.obj;
                    if (listener != null) {
                        listener.onDataSent(sentData, getRemoteDevice());
                    }
                    break;
                    
                // The listener is called before the address is cleared on disconnect, so
                // onDisconnected can still resolve the device through getRemoteDevice.
                case MSG_STATE_CHANGE:
                    state = msg.arg1;
                    switch (state) {
                    
                        case STATE_CONNECTING:
                            if (listener != null) {
                                listener.onConnecting(getRemoteDevice());
                            }
                            break;
                        case STATE_CONNECTED:
                            if (listener != null) {
                                listener.onConnected(getRemoteDevice());
                            }
                            break;
                        case STATE_DISCONNECTED:
                            if (listener != null) {
                                listener.onDisconnected(getRemoteDevice());
                            }
                            connectedAddress = null;
                            connectedName = null;
                            break;
                    }
                    break;
                case MSG_RSSI:
                    int rssi = msg.arg1;
                    if (listener != null) {
                        listener.onRssiUpdate(rssi, getRemoteDevice());
                    }
                    break;
            }
        }
    };

    // BroadcastReceiver for device discovery
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Device found
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // EXTRA_RSSI is a short extra; it is widened to int when stored and reported.
                short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);

                // Devices without a name are ignored completely: they get no list entry and no
                // callback.
                if (device != null && device.getName() != null && device.getName().length() > 0) {
                    // Add to discovered devices
                    addDevice(device, rssi);

                    if (listener != null) {
                        // Fires on every named ACTION_FOUND, including repeats of a device already
                        // in the list.
                        listener.onDeviceFound(device, rssi, getTypeLabel(device));
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery finished
                discovering = false;
                if (listener != null) {
                    listener.onDiscoveryFinished();
                }
                Log.d(TAG, "Bluetooth discovery finished");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Discovery started
                discovering = true;
                if (listener != null) {
                    listener.onDiscoveryStarted();
                }
                Log.d(TAG, "Bluetooth discovery started");
            }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Device disconnected
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only the ACL drop of the connected address is handled; any other device returns
                // early. disconnect() clears connectedAddress, so the listener gets the device
                // from the intent.
                if (device != null && device.getAddress().equals(connectedAddress)) {
                    disconnect();
                }else {
                    return;
                }
                if (listener != null) {
                    listener.onDisconnected(device);
                }
            }
        }
    };

    // Runnable for discovery timeout
    private final Runnable discoveryTimeout = new Runnable() {
        @Override
        public void run() {
            // Stop discovery after timeout
            Log.d(TAG, "Discovery timeout reached, stopping discovery");
            stopDiscovery();
        }
    };

    /**
     * Interface for clients to implement
     */
    public interface BluetoothListener {
        void onDataSent(byte[] data,BluetoothDevice device);
        void onError(String error);
        void onRssiUpdate(int rssi, BluetoothDevice device);
        void onDeviceFound(BluetoothDevice device, int rssi, String typeLabel);
        void onDiscoveryStarted();
        void onDiscoveryFinished();
        void onConnecting(BluetoothDevice device);
        void onConnected(BluetoothDevice device);
        void onDisconnected(BluetoothDevice device);
        void onDataReceived(byte[] data, BluetoothDevice device);
    }

 // 获取蓝牙适配器
    private void initBluetooth() {
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                managerAdapter = bluetoothManager.getAdapter();
            }
            // defaultAdapter is the adapter the rest of the service checks. If the lookup throws,
            // it stays null and the Bluetooth calls become no-ops or errors.
            defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            Log.e(TAG, "Error initializing Bluetooth", e);
        }
    }

    /**
     * Register for discovery broadcasts
     */
    private void registerReceivers() {
        try {
            // Create intent filter for discovery actions
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(discoveryReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "Error registering receivers", e);
        }
    }

    /**
     * Unregister the discovery broadcast receiver
     */
    private void unregisterReceivers() {
        try {
            unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Error unregistering receivers", e);
        }
    }

    /**
     * Add a discovered device to the collections
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        // The three lists stay index-aligned: a new device is appended to all three. A repeat only
        // updates its RSSI; its type label stays as first recorded. BluetoothDevice equality is by
        // address.
        if (!discoveredDevices.contains(device)) {
            discoveredDevices.add(device);
            rssiList.add(rssi);
            typeLabels.add(getTypeLabel(device));
            Log.d(TAG,
                "Device discovered: " + device.getName() + " - " + device.getAddress() + " - RSSI: "
                    + rssi);
        } else {
            // Update RSSI for existing device
            int index = discoveredDevices.indexOf(device);
            if (index != -1) {
                rssiList.set(index, rssi);
            }
        }
    }

    /**
     * Get a type label for the device
     */
    private String getTypeLabel(BluetoothDevice device) {
        int type = device.getType();
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return "[SPP]";
            case BluetoothDevice.DEVICE_TYPE_LE:
                return "[BLE]";
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return "[DUAL]";
            default:
                return "[UNKNOWN]";
        }
    }

    /**
     * Get the service instance
     */
    public static BluetoothDiscoveryService getInstance() {
        // Null before onCreate and after onDestroy.
        return instance;
    }

    /**
     * Check if Bluetooth is enabled
     */
    public boolean isBluetoothEnabled() {
        return defaultAdapter != null && defaultAdapter.isEnabled();
    }

    /**
     * Check if the service is connected to a device
     */
    public boolean isConnected() {
        return (state==STATE_CONNECTED);
    }
    
    /**
     * Check if the service is connecting to a device
     */
    public boolean isConnecting() {
        return (state==STATE_CONNECTING);
    }

    /**
     * Check if discovery is in progress
     */
    public boolean isDiscovering() {
        return discovering;
    }

    /**
     * Flush the data in the socket's input stream
     */
    public void flush() {
        // Skipped unless connected.
        if (bleManager!=null && isConnected()) {
            bleManager.flush();
        }
    }
    
    /**
     * 发送原始的二进制byte[]
     */
    public boolean sendBytes(byte[] bytes) {
        if (!isConnected() || bleManager==null) {
            Log.e(TAG, "Not connected to any device");
            return false;
        }
        // Payloads shorter than 16 bytes go out in one write; 16 or more are queued as 16-byte
        // chunks and sent one by one through the handler. Any chunks still queued from an earlier
        // call are dropped, and its chain is stopped. The return value only means the data was
        // written or queued, not that it was delivered.
        if (bytes.length < 16) {
            bleManager.writeBytes(bytes);
        } else {
            pendingChunks.clear();
            messageHandler.removeMessages(MSG_SEND_NEXT);
            messageHandler.removeMessages(MSG_SEND_CHUNK);
            int maxLen = 16;
            // Ceiling division. For example, 40 bytes gives (40 + 15) / 16 = 3 parts of 16, 16 and
            // 8 bytes. Exactly 16 bytes gives a single chunk.
            int parts = (bytes.length + maxLen - 1) / maxLen; // 向上取整
            Log.e(TAG, "发送数据总片数：" + parts);
            for (int i = 0; i < parts; i++) {
                byte[] part = Arrays.copyOfRange(bytes, i * maxLen, Math.min((i + 1) * maxLen, bytes.length));
                pendingChunks.add(part);
            }
            messageHandler.sendEmptyMessageDelayed(MSG_SEND_NEXT,30);
        }
        return true;
    }
    public ArrayList<byte[]> pendingChunks = new ArrayList<>(); 
    
    /**
     * 发送byte[]根据16进制提取
     */
    public boolean sendHex(String text) {
        // A null string is rejected. The parsing itself is left to HexUtil.
        if (text == null) return false;
        byte[] bytes =  HexUtil.hex2Bytes(text);
        return sendBytes(bytes);
    }
    
    /**
     * 发送byte[]根据原字符提取
     */
    public boolean sendText(String text) {
        if (text == null) return false;
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        return sendBytes(text.getBytes());
    }
    
    /**
     * 发送byte[]根据原字符提取, 结尾换行 \n
     */
    public boolean sendLine(String text) {
        if (text == null) return false;
        // The newline is appended before encoding, so it travels in the same payload and may fall
        // into the last chunk.
        return sendBytes(( text +"\n").getBytes());
    }

    /**
     * 设置蓝牙UUID
     */
    public void setUuids(UUID serviceUuid, UUID notifyUuid, UUID writeUuid) {
        // Calls made before onCreate has built bleManager are silently ignored.
        if( bleManager!=null) {
            bleManager.setUuids(serviceUuid,notifyUuid,writeUuid);
        }
    }
    
    /**
     * Set the listener for discovery events
     */
    public void setListener(BluetoothListener listener) {
        this.listener = listener;
    }

    public void setExtraTag(String tag) {
        extraTag  = tag;
    }
    /**
     * Start Bluetooth discovery
     */
    public void startDiscovery() {
        // Checks run in this order so that the previous results are cleared only when a new scan
        // will actually be attempted.
        if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
            Log.w(TAG, "Bluetooth is not enabled");
            if (listener != null) {
                listener.onError("Bluetooth is not enabled");
            }
            return;
        }

        // Check if discovery is already running
        if (discovering) {
            Log.d(TAG, "Discovery already in progress");
            return;
        }

        // Check permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "Location permission not granted");
            if (listener != null) {
                listener.onError("Location permission required");
            }
            return;
        }

        // Clear previous devices
        clearDiscoveredDevices();

        // Start discovery
        boolean started = defaultAdapter.startDiscovery();
        // The timeout stops the scan after 8000 ms whether or not the system has finished it.
        if (started) {
            Log.d(TAG, "Bluetooth discovery started");
            // Set timeout to stop discovery
            timeoutHandler.postDelayed(discoveryTimeout, DISCOVERY_TIMEOUT_MS);
        } else {
            Log.e(TAG, "Failed to start Bluetooth discovery");
            if (listener != null) {
                listener.onError("Failed to start discovery");
            }
        }
    }

    /**
     * Stop Bluetooth discovery
     */
    public void stopDiscovery() {
        if (defaultAdapter == null) return;

        // The flag is reset here directly, so a later startDiscovery is not blocked waiting for
        // the finished broadcast. The pending timeout is removed so it cannot cancel a later scan.
        if (discovering) {
            defaultAdapter.cancelDiscovery();
            discovering = false;
            timeoutHandler.removeCallbacks(discoveryTimeout);
            Log.d(TAG, "Bluetooth discovery stopped");
        }
    }

    /**
     * Clear the discovered devices list
     */
    public void clearDiscoveredDevices() {
        discoveredDevices.clear();
        rssiList.clear();
        typeLabels.clear();
    }

    /**
     * Connect to a device
     */
    public void connect(BluetoothDevice device) {
        if (device == null) {
            Log.e(TAG, "Device is null");
            return;
        }

        // Disconnect from any previous connection
        if (isConnected()) {
            disconnect();
        }

        Log.d(TAG, "Connecting to device: " + device.getName() + " - " + device.getAddress());
        // The address and name are stored before connecting, so callbacks raised during the
        // connect can resolve getRemoteDevice.
        connectedAddress = device.getAddress();
        connectedName = device.getName();
        bleManager.connect(device, this);
    }

    /**
     * Disconnect from the current device
     */
    public void disconnect() {
        if (bleManager != null) {
            Log.d(TAG,"Device SpBLE.discon");
            bleManager.disconnect();
        }
        // Chunks still queued for the dropped link, and their chain, go with it.
        pendingChunks.clear();
        messageHandler.removeMessages(MSG_SEND_NEXT);
        messageHandler.removeMessages(MSG_SEND_CHUNK);
        // The state is set here at once; onDisconnected follows from the MSG_STATE_CHANGE that
        // BleManager posts when it drops a link.
        state = STATE_DISCONNECTED;
        connectedAddress = null;
        connectedName = null;
        Log.d(TAG, "Device disconnected");
    }

    /**
     * Called when binding the service to an activity
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Called when the service is created
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Lists and BleManager are built before the receiver is registered, because broadcasts and
        // handler messages use them straight away.
        Log.d(TAG, "Service onCreate");

        // Save instance
        instance = this;

        // Initialize handler
        timeoutHandler = new Handler();

        // Initialize device lists
        discoveredDevices = new ArrayList<>();
        rssiList = new ArrayList<>();
        typeLabels = new ArrayList<>();

        // Initialize the BLE manager
        bleManager = new BleManager(this, messageHandler);

        // Initialize Bluetooth
        initBluetooth();

        // Register for broadcasts
        registerReceivers();
    }

    /**
     * Called when the service is destroyed
     */
    @Override
    public void onDestroy() {
        // Discovery is stopped and the link dropped while the receiver is still registered; the
        // receiver is unregistered last, before the static instance is cleared.
        super.onDestroy();
        Log.d(TAG, "Service onDestroy");

        // Stop discovery if running
        stopDiscovery();

        // Disconnect if connected
        disconnect();

        // Unregister receivers
        unregisterReceivers();

        // Clear instance
        instance = null;
    }

    /**
     * Called when the service is started
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after killing it, possibly with a null
        // intent. The intent is not read here.
        Log.d(TAG, "Service onStartCommand");

        // Service continues running until explicitly stopped
        return START_STICKY;
    }

    

    /**
     * Get the remote Bluetooth device we are connected to
     */
    public BluetoothDevice getRemoteDevice() {
        // Returns null when not connected or when there is no adapter, so listener callbacks may
        // receive a null device.
        if (connectedAddress != null && defaultAdapter != null) {
            return defaultAdapter.getRemoteDevice(connectedAddress);
        }
        return null;
    }

    /**
     * Get the connected device address
     */
    public String getConnectedAddress() {
        return connectedAddress;
    }

    /**
     * Get the connected device name
     */
    public String getConnectedName() {
        return connectedName;
    }

    /**
     * Get the current connection state
     */
    public int getState() {
        return state;
    }

    /**
     * Get RSSI values of discovered devices
     */
    public List<Integer> getRssiList() {
        // The getters return copies, so callers cannot change the internal lists. The three copies
        // are taken separately and may differ in length if a scan adds a device in between.
        return new ArrayList<>(rssiList);
    }

    /**
     * Get type labels of discovered devices
     */
    public List<String> getTypeLabels() {
        return new ArrayList<>(typeLabels);
    }

    /**
     * Get list of discovered Bluetooth devices
     */
    public List<BluetoothDevice> getDiscoveredDevices() {
        return new ArrayList<>(discoveredDevices);
    }

    /**
     * Get set of bonded (paired) devices
     */
    public Set<BluetoothDevice> getBondedDevices() {
        // Returns null, not an empty set, when there is no adapter.
        if (defaultAdapter != null) {
            return defaultAdapter.getBondedDevices();
        }
        return null;
    }

    /**
     * Get the extra tag
     */
    public String getExtraTag() {
        return extraTag;
    }
    
}
