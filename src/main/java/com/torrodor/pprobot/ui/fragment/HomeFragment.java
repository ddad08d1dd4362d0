/*
 * Shows the user's device list fetched from the server and marks each entry as reachable over the
 * local network or over Bluetooth. refreshListData loads the list and installs a fresh adapter. A
 * checker thread started in onResume runs an IP scan every three seconds, flags matching network
 * devices, and posts message 1 to the handler, which publishes the list to the application and
 * rebuilds the adapter. Bluetooth discoveries arrive through the HoldBluetooth callback. Pausing,
 * destroying or opening the scan screen clears doCheck so the checker loop ends.
 */
package com.torrodor.pprobot.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hc.bluetoothlibrary.DeviceModule;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.AppApplication;
import com.torrodor.pprobot.app.TitleBarFragment;
import com.torrodor.pprobot.http.api.MyDevicesApi;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.DeviceAdapter;
import com.torrodor.pprobot.http.model.HttpListData;
import com.torrodor.pprobot.other.HoldBluetooth;
import com.torrodor.pprobot.other.IpScanner;
import com.torrodor.pprobot.ui.activity.HomeActivity;
import com.torrodor.pprobot.ui.activity.PersonalDataActivity;
import com.torrodor.pprobot.ui.activity.ScanActivity;
import com.torrodor.pprobot.widget.XCollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 *    desc   : 首页界面
 */
public final class HomeFragment extends TitleBarFragment<HomeActivity>
        implements ViewPager.OnPageChangeListener, XCollapsingToolbarLayout.OnScrimsListener {

    /**
     * Every onResume replaces this with a new checker. The running loop compares itself with this
     * field, so nulling or reassigning it retires the old thread.
     */
    private CheckOnlineThread checkOnlineThread = new  CheckOnlineThread ();
    private RecyclerView deviceListView;
    /**
     * Every Bluetooth module the scan callback reports is appended here, duplicates included, and
     * nothing removes entries, so a module seen once keeps matching on later updates.
     */
    private List<DeviceModule> bluemacList = new ArrayList<>();
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    protected void initView() {
        deviceListView = findViewById(R.id.device_list_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        deviceListView.setLayoutManager(linearLayoutManager);

        setOnClickListener(R.id.me_btn);
        setOnClickListener(R.id.scan_btn);
    }

    @Override
    protected void initData() {
        // Bluetooth setup runs before the first fetch. While deviceList is still null, the
        // callback only records modules and matches them on the next report after the list
        // arrives.
        initHoldBluetooth();

        refreshListData();

    }

    /**
     *  刷新数据
     */
    private void refreshListData(){
        EasyHttp.post(this)
                .api(new MyDevicesApi())
                .request(new HttpCallback<HttpListData<Device>>(this) {
                    @Override
                    public void onSucceed(HttpListData<Device> listData) {
                        // Only a body code of 200 replaces deviceList. The checker and the
                        // Bluetooth callback read the field on each pass, so they pick up the new
                        // list. Any other code shows the server message and keeps the old list.
                        if (listData.getCode() == 200){
                            deviceList  = listData.getData().getItems();
                            DeviceAdapter adapter = new DeviceAdapter(getContext(), deviceList);
                            deviceListView.setAdapter(adapter);
                        } else {
                            ToastUtils.show(listData.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        ToastUtils.show(e.getMessage());
                    }
                });
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_btn:
                startActivity(new Intent(getContext(), PersonalDataActivity.class));
                break;
            case R.id.scan_btn:
                // Stops the online checker before opening the scanner. On return, onResume sets
                // doCheck again and starts a new checker.
                doCheck = false;
                startActivityForResult(new Intent(getContext(), ScanActivity.class), 1);
                break;
                default:
                    break;
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        // 使用不带 View 创建的状态栏沉浸
        return !super.isStatusBarEnabled();
    }
    List<Device> deviceList;

    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Message 0 refetches the list from the server. Message 1, posted after each IP scan,
            // publishes the current list to the application and rebuilds the adapter so changed
            // online flags show. Flags set by the Bluetooth callback also become visible only
            // through this rebuild.
            switch (msg.what){
                case 0:
                    refreshListData();
                    break;
                case 1:
                    // 刷新视图
                    ((AppApplication)getApplication()).setDevices(deviceList);
                    DeviceAdapter adapter = new DeviceAdapter(getContext(), deviceList);
                    deviceListView.setAdapter(adapter);
                    break;
            }
        }
    };

    /**
     * 初始化蓝牙
     */
    private  HoldBluetooth mHoldBluetooth;
    private void initHoldBluetooth () {
        mHoldBluetooth = HoldBluetooth.getInstance();
        HoldBluetooth.UpdateList updateList = new HoldBluetooth.UpdateList() {
            @Override
            public void update(boolean errCode, DeviceModule device) {
                // A report with an error and no device is ignored. A report with no device and no
                // error also changes nothing, because the block below needs a device.
                if(errCode && device == null)
                    return;
                if(device != null) {

                    Log.d("huichengBlue",device.getMac());
                    bluemacList.add(device);
                    if (deviceList == null) return;
                    for ( Device myDevice : deviceList) {
                        // Bluetooth entries are matched by comparing the module MAC with the
                        // uppercased device IP field. Each update resets the flag to 0, then sets
                        // it to 1 if any recorded module matches. For example, a stored
                        // "aa:bb:cc:dd:ee:ff" matches a module reporting "AA:BB:CC:DD:EE:FF". Mac
                        // type 2 marks the Bluetooth link.
                        if ( myDevice.getDeviceType().trim().toLowerCase().contains("-bt")) {
                            myDevice.setExtraNum(0);
                            for ( DeviceModule module : bluemacList) {
                                if (module.getMac().equals(myDevice.getDeviceIp().toUpperCase())) {
                                    myDevice.setExtraNum(1);
                                    myDevice.setExtraStr(myDevice.getDeviceIp().toUpperCase());
                                    myDevice.setDeviceMacType(2);
                                    myDevice.setTargetBluetooth(module);
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void updateMessyCode(boolean errCode, DeviceModule device) {

            }
        };

        // Registers the callback with the shared HoldBluetooth instance for the host activity
        // before scanning. onResume scans again, and onPause and onDestroy stop the scan.
        mHoldBluetooth.initHoldBluetooth(getAttachActivity(), updateList);
        mHoldBluetooth.scan(true);

    }

    @Override
    public void onScrimsStateChange(XCollapsingToolbarLayout layout, boolean shown) {
        // Uses dark status bar text while the collapsing toolbar's scrim is shown.
        getStatusBarConfig().statusBarDarkFont(shown).init();
    }

    @Override
    public void onEnd(Call call) {
        super.onEnd(call);
    }
    /**
     * Written on the main thread and read by CheckOnlineThread. The loop tests it at the top and
     * again before each scan, so clearing it stops the loop after the current 3-second sleep. A
     * checker that a later resume has replaced stops the same way.
     */
    private  boolean doCheck = true;
    @Override
    public void onDestroy() {
        doCheck = false;
        // Nulling the field makes the checker's identity test fail, so this thread cannot keep
        // running even if doCheck is set again.
        checkOnlineThread=null;
        mHoldBluetooth.stopScan();
        super.onDestroy();

    }
    @Override
    public void onPause() {
        doCheck = false;
        checkOnlineThread = null;
        mHoldBluetooth.stopScan();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        doCheck = true;
        // A Thread cannot be started twice, so each resume builds a new checker. The old one exits
        // once it sees doCheck cleared or another checker in its place.
        checkOnlineThread = new   CheckOnlineThread ();
        checkOnlineThread.start();
        mHoldBluetooth.scan(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {}

    ///
    /// 多线程，启动线程检测设备是否在线
    ///
    private class CheckOnlineThread extends Thread{

        @Override
        public void run() {
            synchronized (this) {
                // The loop ends when doCheck is cleared or this object is no longer the registered
                // checker. The inner doCheck test catches a clear that lands after the loop
                // condition was read.
                while(doCheck && checkOnlineThread == this){
                    try {
                        if (doCheck) {
                            IpScanner scanner = new  IpScanner();
                            scanner.setOnScanListener(new IpScanner.OnScanListener() {
                                @Override
                                public void scan( Map<String, String> lanMap) {
                                    if ( deviceList == null) return;
                                    for ( Device device : deviceList) {
                                        // Devices whose type ends in "-bt" are left to the
                                        // Bluetooth callback. Every other device is reset to 0 and
                                        // set to 1 only when the scan map holds a non-empty value
                                        // under its IP. That value goes to the extra string, and
                                        // mac type 1 marks the network link. A missing or empty
                                        // entry leaves the device at 0.
                                        if (device.getDeviceType().trim().toLowerCase().endsWith("-bt")) {
                                            // 蓝牙设备不参与局域网检测
                                        } else{
                                            device.setExtraNum(0);
                                            if (lanMap.get(device.getDeviceIp()) != null && !lanMap.get(device.getDeviceIp()).isEmpty()) {
                                                device.setExtraNum(1);
                                                device.setExtraStr(lanMap.get(device.getDeviceIp()));
                                                device.setDeviceMacType(1);

                                            }
                                        }
                                    }
                                    // 通知主线程刷新列表
                                    Message msg = new Message();
                                    msg.what=1;
                                    // Sending through the handler moves the list publication and
                                    // adapter rebuild onto the handler's looper thread instead of
                                    // running them inside the scan callback.
                                    handler.sendMessage(msg);

                                }
                            });

                            scanner.startScan();

                            // The pause follows startScan, so a cleared doCheck is only noticed
                            // once it ends.
                            sleep(3000);        ///休眠3秒钟，在进行下一次查询
                        } else{
                            break;
                        }

                    } catch (Exception e) {
                        // Any exception, including an interrupted sleep, is printed, and the loop
                        // goes back to its condition check.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
