package stub.robot;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the ball robot (test scope; the real one can't be had here): a Bluetooth LE device on Robolectric's
 * Bluetooth shadows, in range of the phone. When the app starts discovery it is announced the way Android does
 * (ACTION_DISCOVERY_STARTED, ACTION_FOUND with its name, ACTION_DISCOVERY_FINISHED once discovery is cancelled);
 * it accepts the GATT connection and offers service FFE0 with characteristic FFE1 (write, notify). Frames
 * {@code A5 5A len payload crc16} written in pieces are put together by their length byte and checked with
 * CRC-16/ARC (sent low byte first); the handshake (payload A0) is answered A1, any other frame C0 (done), a frame
 * with a wrong CRC CE (failed), each as one notification. The phone calls {@link #tick()} as it runs.
 */
public final class Robot {

    /** The MAC of device 1001 in the backend seed */
    public static final String MAC = "C0:FF:EE:00:10:01";

    static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    static final UUID DATA = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private final String name;
    private final String mac;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler air = new Handler(Looper.getMainLooper());
    private final List<String> frames = new ArrayList<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean announced;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic data;

    /** Robot 1001 of the backend seed */
    public Robot() {
        this("yypingpang-1001", MAC);
    }

    public Robot(String name, String mac) {
        this.name = name;
        this.mac = mac;
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    /** Announces the robot when the phone has started discovery, and the end of it once discovery is cancelled */
    public void tick() {
        if (adapter.isDiscovering() == announced) {
            return;
        }
        announced = adapter.isDiscovering();
        if (announced) {
            send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            send(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(mac))
                    .putExtra(BluetoothDevice.EXTRA_NAME, name)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        } else {
            send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    /** The frames received whole and with a right CRC, in hex, oldest first */
    public List<String> frames() {
        return new ArrayList<>(frames);
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** A new GATT client: offers the service and reports the link up a moment later, as the radio would */
    private void accept(BluetoothGatt client) {
        gatt = client;
        pending.reset();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        ShadowBluetoothGatt shadow = shadowOf(client);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        // the shadow calls the callback on every write the app makes: the robot reads the bytes there
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        air.post(() -> shadow.notifyConnection(mac));
    }

    /** Takes written bytes; a frame is whole when it holds 2 + 1 + len + 2 bytes */
    private void receive(byte[] bytes) {
        for (byte b : bytes) {
            // bytes outside a frame (the app's FF FF) are skipped
            if (pending.size() == 0 && b != (byte) 0xA5 || pending.size() == 1 && b != (byte) 0x5A) {
                pending.reset();
                continue;
            }
            pending.write(b);
            byte[] frame = pending.toByteArray();
            if (frame.length > 2 && frame.length == (frame[2] & 0xFF) + 5) {
                pending.reset();
                answer(frame);
            }
        }
    }

    private void answer(byte[] frame) {
        int n = frame.length;
        int crc = crc(frame, n - 2);
        if ((frame[n - 2] & 0xFF) != (crc & 0xFF) || (frame[n - 1] & 0xFF) != crc >>> 8) {
            reply(0xCE);
            return;
        }
        frames.add(hex(frame));
        reply(frame[2] == 1 && frame[3] == (byte) 0xA0 ? 0xA1 : 0xC0);
    }

    /** Notifies a one-byte frame, if the app has turned notifications on */
    private void reply(int code) {
        byte[] frame = {(byte) 0xA5, 0x5A, 1, (byte) code, 0, 0};
        int crc = crc(frame, 4);
        frame[4] = (byte) crc;
        frame[5] = (byte) (crc >>> 8);
        BluetoothGatt client = gatt;
        air.postDelayed(() -> {
            if (Arrays.equals(data.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                data.setValue(frame);
                app.onCharacteristicChanged(client, data, frame);
            }
        }, 20);
    }

    /** CRC-16/ARC: reflected polynomial 0xA001, initial value 0 */
    static int crc(byte[] bytes, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    /** Passes the shadow's callbacks on to the app's, reading each write on the way */
    private final class Link extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            receive(characteristic.getValue());
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
