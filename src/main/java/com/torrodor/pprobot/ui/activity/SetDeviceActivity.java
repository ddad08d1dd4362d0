/*
 * Configures a robot device's Wi-Fi from the phone. It first asks the server about the device by
 * its key, and the reply decides the next step: bind the device at once, refuse it, or find the
 * device's access point by matching a scan BSSID to the device MAC and join it. On the device
 * network, a DeviceSocket receives packets and a SendThread queue sends them. The shared handler
 * passes incoming packets to onDeviceData, which either fills the Wi-Fi menu or reads the
 * configuration status. On success the phone rejoins the chosen network with WPA and calls the
 * bind API, retrying until the server answers 200.
 */
package com.torrodor.pprobot.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.http.api.BindDeviceApi;
import com.torrodor.pprobot.http.api.DeviceForSetApi;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.http.model.WifiItem;
import com.torrodor.pprobot.manager.InputTextManager;
import com.torrodor.pprobot.other.DeviceSocket;
import com.torrodor.pprobot.ui.dialog.MenuDialog;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;
import com.torrodor.pprobot.ui.dialog.WaitDialog;
import com.torrodor.widget.layout.SettingBar;
import com.torrodor.widget.view.RegexEditText;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import app.course.db.PacketUtils;
import app.home.SetDeviceInUseFinishListener;
import app.home.SetDeviceRequestFailFinishListener;
import app.home.SetDeviceFinishListener;
import app.home.SetDeviceBoundFinishListener;
import app.home.SetDeviceRejectedFinishListener;

/**
 * 配机器界面
 */
public final class SetDeviceActivity extends AppActivity
        implements TextView.OnEditorActionListener {

    /**
     * Closes the wait dialog 15 seconds after it starts. If the sleep is interrupted, the wait
     * just ends early and the dialog is still dismissed. It is started after a device network join
     * and by handler message -1.
     */
    public class DismissThread extends Thread {
        @Override
        public void run() {
            try {
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            waitDialog.dismiss();
        }
    }

    /**
     * Intent extra key. start() stores the device key under it, and initData reads it back and
     * parses it as a long for the server query.
     */
    private static final String DEVICE_KEY = "deviceKey";

    /**
     * Static, so it is shared by every instance of the screen. initData overwrites it, and so does
     * each ScanThread poll.
     */
    private static List<ScanResult> scanResults = null;
    private SettingBar wifiNameBar;//WIFI名称
    private RegexEditText wifiPasswordView;//WIFI密码
    private Button commitButton;//确定按钮
    private TextView deviceInfoView;//设备信息
    private WifiManager wifiManager;
    /**
     * Set from the server reply in initData. ScanThread, connectDevice's callers and bindDevice
     * all dereference it, so they rely on that query having succeeded.
     */
    public Device device = null;//新设备信息
    private DeviceSocket deviceSocket;
    private SendThread sendThread;

    private String deviceKey;
    private BaseDialog waitDialog;// 等待对话框
    private MenuDialog.Builder menuBuilder = null;
    /**
     * Only set on Android 10 and later. A non-null value means a device network request is still
     * registered, and releaseDeviceNetwork uses that as its guard.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;//设备网络请求

    /**
     * Stays null until the device's Wi-Fi list packet is parsed. While it is null, showWifiMenu
     * and the commit button send a new query instead of showing or sending anything.
     */
    private ArrayList<WifiItem> wifiItems = null;
    /**
     * Routes messages by code: 1 is a byte packet from the device socket, 0 is the matching
     * ScanResult posted by ScanThread, -1 starts the dismiss timer, and -2 re-queries the Wi-Fi
     * list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    byte[] data = (byte[]) msg.obj;
                    // 收到设备返回的数据
                    PacketUtils.verifyChecksum(data);
                    // The packet goes to onDeviceData whatever the checksum call returns.
                    onDeviceData(data);
                    break;
                case 0:
                    // connectDevice ignores a null scan result, so an empty message with code 0
                    // does nothing.
                    connectDevice((ScanResult) msg.obj);
                    break;
                case -1:
                    new DismissThread().start();
                    break;
                case -2:
                    // Re-queries only while no list has arrived. A -2 handled after the list is
                    // parsed sends nothing.
                    if (wifiItems == null) {
                        sendThread.add(queryWifiCommand);
                    }
                    break;
            }
        }
    };
    /**
     * Sent as is whenever the Wi-Fi list is still missing, both from handler message -2 and from
     * the commit button.
     */
    private final byte[] queryWifiCommand = new byte[]{-1, 0, 1, 1, 2};

    /**
     * Polls scan results every 1.5 seconds until an access point's BSSID equals the device MAC,
     * then hands it to the handler and ends. The loop also ends when the screen is destroyed.
     */
    public class ScanThread extends Thread {
        @Override
        public void run() {
            synchronized (this) {
                // The loop runs while this screen is alive, so a device that never appears keeps
                // it polling until the screen is destroyed.
                while (!isDestroyed()) {
                    scanResults = wifiManager
                            .getScanResults();
                    for (ScanResult scanResult : scanResults) {
                        //按MAC地址查找设备
                        if (scanResult.BSSID.equalsIgnoreCase(device.getDeviceMac())) {
                            Message message = new Message();
                            message.what = 0;
                            message.obj = scanResult;
                            handler.sendMessage(message);
                            // Returning after the first match means each ScanThread posts at most
                            // one connect request.
                            return;
                        }
                    }
                    try {
                        // Waits 1.5 seconds between polls, which gives the system time to refresh
                        // its scan list.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Joins the device's access point, which has no password. On Android 10 and later it files a
     * NetworkRequest; on older versions it changes the saved network list directly.
     */
    private void connectDevice(ScanResult scanResult) {
        if (scanResult == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NetworkSpecifier specifier =
                    new WifiNetworkSpecifier.Builder()
                            .setSsidPattern(new PatternMatcher(scanResult.SSID, PatternMatcher.PATTERN_PREFIX))
                            .build();

            NetworkRequest request =
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .setNetworkSpecifier(specifier)
                            .build();

            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The 15 second timer starts only in onAvailable; onUnavailable just logs and leaves
            // the wait dialog showing. While the device network is up the process is bound to it, so
            // the device socket goes over it and not over the default network.
            connectivityManager.requestNetwork(request, networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectivityManager.bindProcessToNetwork(network);
                    new DismissThread().start();
                }

                @Override
                public void onLost(Network network) {
                    connectivityManager.bindProcessToNetwork(null);
                }


                @Override
                public void onUnavailable() {
                    Log.i("connectDevice", "==============wifi连接失败");
                }
            });
        } else {
            //关闭当前wifi连接
            wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
            // The open config (type 1) replaces any saved network with the same SSID. Passing true
            // to enableNetwork makes the system connect to it rather than only enabling it.
            int netId = wifiManager.addNetwork(createWifiConfig(scanResult.SSID, "", 1));
            wifiManager.enableNetwork(netId, true);
            new DismissThread().start();
        }


    }

    /**
     * Needs at least four bytes. Byte 0 must be 0xFF and byte 3 selects the packet type; for
     * example, a packet starting FF xx xx 81 is read as a Wi-Fi list. Packets with any other flag
     * are ignored.
     */
    private void onDeviceData(byte[] data) {
        Log.i("device-data", PacketUtils.bytesToHex(data));
        int op = data[0] & 0xFF;
        //判断数据包是否正确
        if (op != 0xFF) return;
        int flag = data[3] & 0xFF;
        switch (flag) {
            case 0x81://WIFI列表
                waitDialog.dismiss();
                // If parsing yields null, showWifiMenu shows the wait dialog again and posts -2,
                // which sends another query.
                wifiItems = PacketUtils.parseWifiList(data);
                showWifiMenu();
                break;
            case 0x82://配置设备回调
                // statuses[0] == 0 means no SSID, statuses[1] == 0 means an SSID error, and only 1 and 1
                // counts as success. Any other pair just closes the dialog.
                int[] statuses = PacketUtils.parseStatusBytes(data);
                waitDialog.dismiss();
                // With statuses {0, x} the no-SSID toast shows. With {1, 1} the device is
                // configured. With {2, 1}, or any other non-zero pair that is not {1, 1}, nothing
                // further happens.
                if (statuses[0] == 0) {
                    toast(R.string.device_no_ssid);
                } else if (statuses[1] != 0) {
                    if (statuses[0] == 1 && statuses[1] == 1) {
                        //配置成功
                        toast(R.string.device_confing_end);
                        // The process is unbound from the device network and the request is
                        // returned first. After that the device connection is disabled and the
                        // phone joins the network the user chose.
                        releaseDeviceNetwork();
                        wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
                        // Type 3 builds a WPA config from the selected name and the password
                        // field. The password is sent to the device trimmed, but it is used here
                        // as typed.
                        int netId = wifiManager.addNetwork(createWifiConfig(wifiNameBar.getRightText().toString(), wifiPasswordView.getText().toString(), 3));
                        wifiManager.enableNetwork(netId, true);
                        // Binding runs after the switch back, because the bind API call has to
                        // reach the server over a network with internet.
                        bindDevice();
                    }
                } else {
                    toast(R.string.device_ssid_error);
                }
                break;
        }
    }

    /**
     * Unbinds the process from the device network requested on Android 10 and later and gives the
     * request back.
     */
    private void releaseDeviceNetwork() {
        if (networkCallback == null) return;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.bindProcessToNetwork(null);
        connectivityManager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
    }

    /**
     * Saved configs keep the SSID in quotes, so "Home" is compared as "\"Home\"". Returns null
     * when no saved network has that SSID.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid) {

        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

        // Assumes getConfiguredNetworks returns a list; a null list here would throw.
        for (WifiConfiguration c : configs)

            if (c.SSID.equals("\"" + ssid + "\""))
                return c;    //找到之前存储的wifi信息

        return null;
    }

    /**
     * Type 1 is open, 2 is WEP and 3 is WPA. Any other type returns a config with only the quoted
     * SSID set.
     */
    public WifiConfiguration createWifiConfig(final String ssid, final String pwd, final int type) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        wifiConfig.SSID = "\"" + ssid + "\"";
        WifiConfiguration tempConfig = this.findConfiguredNetwork(ssid);
        if (tempConfig != null) {
            // Removing a saved entry with the same SSID first means addNetwork creates a fresh
            // entry with these settings and does not keep old credentials.
            wifiManager.removeNetwork(tempConfig.networkId);
        }
        if (type == 1) { // WIFICIPHER_NOPASS
            wifiConfig.wepKeys[0] = "";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }
        if (type == 2) { // WIFICIPHER_WEP
            // Types 2 and 3 mark the SSID as hidden, which lets the system probe for it directly
            // even when it is not broadcast.
            wifiConfig.hiddenSSID = true;
            wifiConfig.wepKeys[0] = "\"" + pwd + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }
        if (type == 3) { // WIFICIPHER_WPA
            wifiConfig.preSharedKey = "\"" + pwd + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfig;
    }

    /**
     * Shows the wait dialog, then posts the bind request 2 seconds later. The posted task first
     * sleeps another second, then sends the device id with status 0.
     */
    private void bindDevice() {
        //绑定设备
        waitDialog.show();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EasyHttp.post(SetDeviceActivity.this).api(new BindDeviceApi().setDeviceId(device.getId()).setStatus(0)).request(new HttpCallback<HttpData<Integer>>(SetDeviceActivity.this) {
                    @Override
                    public void onSucceed(HttpData<Integer> data) {
                        // Only code 200 counts as bound. The success tip's dismiss listener takes
                        // over from there.
                        if (data.getCode() == 200) {
                            waitDialog.dismiss();
                            Message message = new Message();
                            message.what = 0;
                            new TipsDialog.Builder(getContext())
                                    .setIcon(R.drawable.tips_finish_ic)
                                    .setMessage(R.string.device_bind_success)
                                    .setDuration(2000)
                                    .addOnDismissListener(new SetDeviceBoundFinishListener(SetDeviceActivity.this))
                                    .show();
                        } else {
                            // Any other code, and any failure, calls bindDevice again. Each retry
                            // runs the same 3-second delay, with no upper limit on attempts.
                            bindDevice();
                        }
                    }

                    @Override
                    public void onFail(Exception err) {
                        super.onFail(err);
                        bindDevice();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Blank or whitespace-only names are left out of the menu, so a menu position may not match
     * its index in wifiItems.
     */
    private void showWifiMenu() {
        //选择一个WIFI信号
        ArrayList<String> wifiNames = new ArrayList<>();
        if (wifiItems == null) {
            waitDialog.show();
            handler.sendEmptyMessage(-2);
        } else {
            for (WifiItem item : wifiItems) {
                if (!item.getName().trim().equals("")) wifiNames.add(item.getName());
            }

            menuBuilder.setList(wifiNames)
                    .setListener(new MenuDialog.OnListener<String>() {
                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }

                        @Override
                        public void onSelected(BaseDialog dialog, int position, String data) {
                            // The chosen name is stored only in the bar's right text. The commit
                            // button and the later WPA join both read it from there.
                            wifiNameBar.setRightText(data);
                        }
                    }).show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_device_activity;
    }

    @Override
    public void initData() {
        // The socket and the sender thread are started before the Wi-Fi check, so they exist even
        // when the dialog below ends the screen.
        deviceSocket = new DeviceSocket(handler);
        deviceSocket.setPort(getResources().getInteger(R.integer.device_port));
        deviceSocket.start();
        sendThread = new SendThread(deviceSocket);
        sendThread.start();
        deviceKey = getString(DEVICE_KEY);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, both dialog buttons end the screen and no server query is made.
        if (!wifiManager.isWifiEnabled()) {
            new MessageDialog.Builder(getContext())
                    .setTitle("警告")
                    .setMessage("手机无线网（wifi）不可用，请打开手机无线网络设置。")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new MessageDialog.DialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            finish();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            finish();
                        }
                    })
                    .show();
        } else {
            wifiManager.getConnectionInfo();
            wifiManager.startScan();
            // startScan finishes asynchronously, so this list may come from an earlier scan. If it
            // has no match, ScanThread keeps polling.
            scanResults = wifiManager
                    .getScanResults();
            //第一步，查询该设备是否已绑定，且可用
            try {

                // Long.valueOf throws NumberFormatException for a missing or non-numeric key. The
                // catch below turns that into the system-error tip.
                EasyHttp.post(this)
                        .api(new DeviceForSetApi().setDeviceId(Long.valueOf(deviceKey))).request(new HttpCallback<HttpData<Device>>(this) {
                    @Override
                    public void onSucceed(HttpData<Device> data) {
                        if (data.getCode() != 200) {
                            new TipsDialog.Builder(getContext())
                                    .setIcon(R.drawable.tips_error_ic)
                                    .setMessage(data.getMessage())
                                    .setDuration(2000)
                                    .addOnDismissListener(new SetDeviceRejectedFinishListener(SetDeviceActivity.this))
                                    .show();
                        } else {
                            device = data.getData();
                            // A type that ends in "-bt" after trimming and lowercasing, such as
                            // "PP-BT ", skips the Wi-Fi steps and binds at once.
                            if (device.getDeviceType().trim().toLowerCase().endsWith("-bt")) {
                                bindDevice();

                            } else {
                                // An extraNum other than 0 stops the flow with the in-use tip. A
                                // status other than 0 skips joining the device network and binds
                                // directly.
                                if (device.getExtraNum().equals(0)) {
                                    deviceInfoView.setText(data.getData().getDeviceType() + "\n" + data.getData().getDeviceMac());
                                    if (device.getStatus().equals(0)) {
                                        //连接wifi设备
                                        boolean found = false;
                                        for (ScanResult scanResult : scanResults) {
                                            //按MAC地址查找设备
                                            if (scanResult.BSSID.equalsIgnoreCase(device.getDeviceMac())) {
                                                connectDevice(scanResult);
                                                found = true;
                                                break;
                                            }
                                        }
                                        // No match in the first snapshot hands the search to
                                        // ScanThread, which posts code 0 to the handler once the
                                        // device appears.
                                        if (!found) {
                                            new ScanThread().start();
                                        }

                                    } else {

                                        bindDevice();
                                    }
                                } else {
                                    new TipsDialog.Builder(getContext())
                                            .setIcon(R.drawable.tips_error_ic)
                                            .setMessage(R.string.device_contected)
                                            .setDuration(3000)
                                            .addOnDismissListener(new SetDeviceInUseFinishListener(SetDeviceActivity.this))
                                            .show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception err) {
                        new TipsDialog.Builder(getContext())
                                .setIcon(R.drawable.tips_error_ic)
                                .setMessage(R.string.system_error)
                                .setDuration(2000)
                                .addOnDismissListener(new SetDeviceRequestFailFinishListener(SetDeviceActivity.this))
                                .show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                new TipsDialog.Builder(getContext())
                        .setIcon(R.drawable.tips_error_ic)
                        .setMessage(R.string.system_error)
                        .setDuration(2000)
                        .addOnDismissListener(new SetDeviceFinishListener(this))
                        .show();
            }

        }
    }

    @Override
    public void initView() {
        wifiNameBar = findViewById(R.id.et_wifi_sid);
        wifiPasswordView = findViewById(R.id.et_wifi_pwd);
        commitButton = findViewById(R.id.commit_device_wifi);
        deviceInfoView = findViewById(R.id.device_info);

        // Both the name bar and the commit button go through onClick, so they share its
        // single-click filter.
        setOnClickListener(wifiNameBar, commitButton);
        wifiPasswordView.setOnEditorActionListener(this);
        // 添加按钮状态依赖
        InputTextManager.with(this)
                .setMain(commitButton)
                .build();

        // 显示等待对话框
        waitDialog = new WaitDialog.Builder(this)
                .setMessage(getString(R.string.common_connecting))
                .create();
        // Shown at once. The Wi-Fi list packet, the dismiss timer and the configuration status are
        // what close it.
        waitDialog.show();
        // Reused for every menu; showWifiMenu resets its list and listener each time.
        menuBuilder = new MenuDialog.Builder(this);
    }

    /**
     * A queue with a single consumer: add is called from the main thread and run drains it on this
     * thread. Both synchronize on this thread object, so the queue is only ever touched under its
     * monitor.
     */
    public class SendThread extends Thread {
        private Queue<byte[]> queue = new LinkedList<byte[]>();
        private boolean running = true;
        private DeviceSocket socket = null;

        public SendThread(DeviceSocket socket) {
            this.socket = socket;
        }

        public synchronized void add(byte[] data) {
            if (queue.size() == 0) {
                // notify is needed only when the queue is empty, because run waits only after
                // draining the queue. The waiting thread cannot wake until add releases the
                // monitor, so the offer below lands first.
                notify();
            }
            queue.offer(data);
        }

        /**
         * Clearing this stops the loop the next time it checks, after the current send or the next
         * time wait returns.
         */
        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            synchronized (this) {
                while (running) {
                    // 1 若队列有数据 则循环取数据并处理，直到队列数据为空
                    while (running && queue.size() > 0) {
                        if (socket != null) {
                            byte[] data = queue.poll();
                            //发数据
                            socket.send(data);
                        }
                    }
                    // 2 若队列无数据，则阻塞当前线程，等待队列数据到来
                    try {
                        // wait releases the monitor, which lets add run while this thread sleeps.
                        wait();
                        // 唤醒后，则回到1的循环判断
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @com.torrodor.pprobot.aop.Log
    public static void start(Context context, String deviceKey) {
        // The device key travels as a string extra; initData parses it.
        Intent intent = new Intent(context, SetDeviceActivity.class);
        intent.putExtra(DEVICE_KEY, deviceKey);
        if (!(context instanceof Activity)) {
            // A context that is not an Activity has no task to start into, so Android requires
            // NEW_TASK here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Returning true consumes the done action. Returning false lets the default handling run when
     * the button is disabled or another action comes in.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 软键盘完成键被按下且确定按钮可用
        if (actionId == EditorInfo.IME_ACTION_DONE && commitButton.isEnabled()) {
            // 主动回调确定按钮的点击事件
            onClick(commitButton);
            return true;
        }
        return false;
    }

    /**
     * Every click, including the one forwarded from the keyboard's done key, passes the
     * single-click filter first.
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == wifiNameBar) {
            showWifiMenu();
        } else if (view == commitButton) {
            //请耐心等待
            // 显示等待对话框
            if (wifiItems != null && wifiItems.size() != 0) {
                waitDialog.show();
                hideKeyboard(getCurrentFocus());
                String wifiName = wifiNameBar.getRightText().toString();
                String wifiPwd = wifiPasswordView.getText().toString().trim();
                if (wifiName.trim().equals("")) {
                    waitDialog.dismiss();
                    ToastUtils.show("请选择要连接的wifi");
                    return;
                }
                // The name is sent as it appears in the bar, the password trimmed. The packet is
                // queued for SendThread, so the socket is never written from the main thread.
                byte[] data = PacketUtils.buildMessage(wifiName, wifiPwd, 0);
                sendThread.add(data);


            } else {
                waitDialog.show();
                sendThread.add(queryWifiCommand);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ScanThread needs no stop call here, because its loop checks isDestroyed.
        sendThread.setRunning(false);
        deviceSocket.setRunning(false);
        deviceSocket.close();
        // Returns any device network request still held and unbinds the process; this does nothing
        // on versions below Android 10.
        releaseDeviceNetwork();
    }

}
