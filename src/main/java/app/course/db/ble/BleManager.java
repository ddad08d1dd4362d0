/*
 * Runs one BLE GATT link. connect replaces any earlier GATT. The callback then discovers services,
 * looks up the write characteristic and the notify characteristic's CCCD, and writes the CCCD to
 * enable notifications. Only when that write succeeds is the link marked ready, STATE_CONNECTED
 * posted and the RSSI read once. Incoming notifications and finished writes are forwarded to the
 * handler. Both disconnect and a system disconnect clear the shared gatt, writeCharacteristic and
 * ready fields, close the GATT and post STATE_DISCONNECTED.
 */
package app.course.db.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;

import java.util.UUID;

/**
 * BLE 透传链路：连接设备的 GATT，服务 FFE0 下的特征 FFE1 既收通知又写数据。
 * 结果以消息交给 BluetoothDiscoveryService 的 handler：MSG_STATE_CHANGE(arg1 = 状态)、
 * MSG_DATA_RECEIVED(收到的数据)、MSG_DATA_SENT(已发出的数据)、MSG_ERROR_TEXT、MSG_RSSI(arg1)。
 */
@SuppressLint("MissingPermission")
public class BleManager {

    /** 通知开关描述符 (CCCD) */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final Handler handler;

    /**
     * The default service and notify/write characteristics; notify and write are the same FFE1
     * characteristic unless setUuids changes them.
     */
    private UUID serviceUuid = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    private UUID notifyUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    private UUID writeUuid = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");

    /** GATT 回调在 Binder 线程，写数据在主线程 */
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic writeCharacteristic;
    /** 通知已打开，链路可收发 */
    private volatile boolean ready;

    public BleManager(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * onServicesDiscovered reads these fields, so new UUIDs must be set before services are
     * discovered for the link they are meant for.
     */
    public void setUuids(UUID serviceUuid, UUID notifyUuid, UUID writeUuid) {
        this.serviceUuid = serviceUuid;
        this.notifyUuid = notifyUuid;
        this.writeUuid = writeUuid;
    }

    public void connect(BluetoothDevice device, Context context) {
        // 还在连接中的旧 GATT 直接释放
        if (gatt != null) {
            gatt.close();
        }
        // Clearing the write characteristic makes sendChunk return false until the new link's
        // services are found.
        writeCharacteristic = null;
        ready = false;
        postState(BluetoothDiscoveryService.STATE_CONNECTING);
        // The callback filters on this instance: events from any GATT other than the one stored
        // here are ignored on connection changes.
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
    }

    public void disconnect() {
        BluetoothGatt g = gatt;
        if (g == null) {
            return;
        }
        // Nulling gatt first makes the g != gatt check drop any later connection callback for this
        // GATT. The disconnect is then reported once, below.
        gatt = null;
        writeCharacteristic = null;
        ready = false;
        g.disconnect();
        // close() 之后系统不再回调，断开在这里报告
        g.close();
        postState(BluetoothDiscoveryService.STATE_DISCONNECTED);
    }

    /**
     * 通知数据一到就转发，没有缓存的输入，所以无需清空
     */
    public void flush() {
    }

    public boolean writeBytes(byte[] data) {
        // Writes the whole array as one characteristic value; nothing here splits it into smaller
        // packets.
        return sendChunk(data);
    }

    /**
     * 写一包数据；上一次写还没完成或链路不在时返回 false
     */
    public boolean sendChunk(byte[] data) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (g == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        // The return value only says whether Android accepted the write. The outcome arrives later
        // in onCharacteristicWrite as MSG_DATA_SENT or an error message.
        return g.writeCharacteristic(characteristic);
    }

    private void postState(int state) {
        handler.obtainMessage(BluetoothDiscoveryService.MSG_STATE_CHANGE, state, 0).sendToTarget();
    }

    private void postError(String text) {
        handler.obtainMessage(BluetoothDiscoveryService.MSG_ERROR_TEXT, text).sendToTarget();
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (g != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services are discovered only after the link reports connected; everything else
                // in the setup follows from that callback.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // 链路建立前异常断开才算出错；已连上后的断开只是状态变化
                if (!ready && status != BluetoothGatt.GATT_SUCCESS) {
                    postError("Connect failed, GATT status " + status);
                }
                // A system-side disconnect clears the same fields as disconnect() and closes this
                // GATT.
                gatt = null;
                writeCharacteristic = null;
                ready = false;
                g.close();
                postState(BluetoothDiscoveryService.STATE_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(serviceUuid);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(notifyUuid);
            BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(writeUuid);
            BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(CCCD_UUID);
            // Setup fails if discovery failed, the write characteristic is missing, or the notify
            // characteristic has no CCCD. The disconnect below then arrives as a connection-state
            // change that closes the GATT and posts STATE_DISCONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS || write == null || cccd == null) {
                postError("Service " + serviceUuid + " not found");
                g.disconnect();
                return;
            }
            writeCharacteristic = write;
            g.setCharacteristicNotification(notify, true);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The result of this descriptor write arrives in onDescriptorWrite, which decides
            // whether the link becomes ready.
            g.writeDescriptor(cccd);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                postError("Enable notification failed, GATT status " + status);
                g.disconnect();
                return;
            }
            // From here on a disconnect is reported only as a state change, not as a connect
            // error.
            ready = true;
            postState(BluetoothDiscoveryService.STATE_CONNECTED);
            g.readRemoteRssi();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value array is handed to the handler as the message object.
            handler.obtainMessage(BluetoothDiscoveryService.MSG_DATA_RECEIVED, characteristic.getValue()).sendToTarget();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.obtainMessage(BluetoothDiscoveryService.MSG_DATA_SENT, characteristic.getValue()).sendToTarget();
            } else {
                postError("Write failed, GATT status " + status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A failed RSSI read posts nothing.
                handler.obtainMessage(BluetoothDiscoveryService.MSG_RSSI, rssi, 0).sendToTarget();
            }
        }
    };
}
