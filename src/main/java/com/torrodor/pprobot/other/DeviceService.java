/*
 * Polls the Bluetooth service once a second on the given Handler's thread and posts only
 * transitions, so a screen hears when the robot connects or drops. getInstance restarts the single
 * poller for a new handler. It takes the current state as the starting point and does not post it.
 */
package com.torrodor.pprobot.other;

import android.content.Context;
import android.os.Handler;

import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;

/**
 *    desc   : 设备状态：每秒查看蓝牙服务是否连着发球机，状态变化时给页面的 Handler 发
 *             100（在线）或 101（离线）
 */
public final class DeviceService {

    public static final int MSG_ONLINE = 100;
    public static final int MSG_OFFLINE = 101;

    private static final long INTERVAL = 1000;

    private static DeviceService instance;

    private Handler handler;
    private boolean online;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            boolean now = isConnected();
            if (now != online) {
                online = now;
                handler.sendEmptyMessage(now ? MSG_ONLINE : MSG_OFFLINE);
            }
            // Reschedules itself, so the loop keeps running until stopWork removes it.
            handler.postDelayed(this, INTERVAL);
        }
    };

    /** The one service; the status goes to the given handler from now on. */
    public static DeviceService getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new DeviceService();
        }
        // Stops polling on the previous handler before switching, so only one loop runs at a time.
        instance.stopWork();
        instance.handler = handler;
        // Baseline for change detection; a screen reads the starting state through isOnline.
        instance.online = isConnected();
        handler.postDelayed(instance.check, INTERVAL);
        return instance;
    }

    public boolean isOnline() {
        return online;
    }

    public void stopWork() {
        if (handler != null) {
            handler.removeCallbacks(check);
        }
    }

    private static boolean isConnected() {
        BluetoothDiscoveryService service = BluetoothDiscoveryService.getInstance();
        // A missing service counts as offline.
        return service != null && service.isConnected();
    }
}
