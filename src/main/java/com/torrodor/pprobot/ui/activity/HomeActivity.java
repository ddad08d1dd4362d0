/*
 * Hosts the app's main screen and drives the Bluetooth link to the ball machine. A four-tab bottom
 * navigation sits over a five-page pager that holds two alternative home pages. initData builds
 * the pages, opens the local database and preferences, then starts and binds
 * BluetoothDiscoveryService; once it is bound, this activity becomes its listener and a scan
 * starts. Found devices either auto-connect or are offered in a chooser, and after connecting a
 * handshake command is sent. A matching reply records the device MAC and, for a new MAC, fetches
 * and stores the device details from the server. State changes funnel through handler, which is
 * also handed to both home pages.
 */
package com.torrodor.pprobot.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.api.BindDeviceApi;
import com.torrodor.pprobot.http.api.DeviceByMacApi;
import com.torrodor.pprobot.http.api.MyDevicesApi;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.http.model.HttpListData;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;

import com.torrodor.pprobot.aop.Permissions;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.base.BaseFragment;
import com.torrodor.pprobot.manager.ActivityStack;
import app.ui.adapter.HomeNavigationAdapter;
import com.torrodor.pprobot.ui.dialog.ListPickerDialog;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import app.home.advahome.AdvaHomeFragment;
import app.home.advahome.DeviceFragment;
import app.home.advahome.MineFragment;
import app.home.advahome.MiniHomeFragment;
import app.home.advahome.TrainFragment;
import app.course.db.AppConstants;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.CourseDao;
import com.torrodor.pprobot.other.HexUtil;
import app.course.db.TapThrottle;
import com.torrodor.base.BaseDialog;
import com.torrodor.base.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HomeActivity extends AppActivity
        implements HomeNavigationAdapter.OnNavigationSelectListener, BluetoothDiscoveryService.BluetoothListener {

    /**
     * Bundle key for the selected navigation index, kept across activity recreation.
     */
    private static final String KEY_FRAGMENT_INDEX = "fragmentIndex";
    /**
     * Intent extra holding the page class to open, read in onNewIntent.
     */
    private static final String KEY_FRAGMENT_CLASS = "fragmentClass";

    private static final int REQUEST_CODE = 1;

    private ViewPager viewPager;
    private RecyclerView navigationView;
    private HomeNavigationAdapter navigationAdapter;

    /**
     * Both home pages are always built; advancedHome decides which one navigation tab 0 shows.
     */
    public  MiniHomeFragment miniHomeFragment;
    public AdvaHomeFragment advaHomeFragment;
    private DeviceFragment deviceFragment;
    private FragmentPagerAdapter<BaseFragment<?>> pagerAdapter;
    private SharedPreferences mSetPref;
    public SQLiteDatabase database;
    private BluetoothDiscoveryService discoveryService;
    /**
     * True only between onServiceConnected and onServiceDisconnected or the unbind in onDestroy;
     * startDiscovery and stopDiscovery do nothing while it is false.
     */
    private boolean serviceBound = false;
    private boolean connecting = false;
    /**
     * Picks the pager page for navigation tab 0: true shows page 0 (advanced home), false shows
     * page 1 (mini home). Only message 0 sets it.
     */
    private boolean advancedHome = false;
    /**
     * Set by message -1 and cleared by message 1 and by each rescan request; while it is true,
     * message 3001 may auto-connect, and showDeviceChooser and message 3011 do nothing.
     */
    private boolean disconnected = false;
    /**
     * Created on the main thread during construction, so every message code below runs there,
     * whether it is posted by service callbacks or by the pages that were given this handler.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Drops the link and forgets found devices, then saves msg.obj as the device MAC,
                // so the sender must supply a non-null obj.
                case -1: {
                    disconnected = true;
                    if (discoveryService != null) {
                        discoveryService.disconnect();
                        connecting = false;
                    }
                    autoConnectPending = false;
                    foundDevices.clear();
                    SharedPreferences.Editor editor = mSetPref.edit();
                    editor.putString(AppConstants.SET_DEVICE_MAC_KEY,msg.obj.toString());
                    editor.commit();
                    break;
                }
                // Example: a stored model "voli-mini-2" gives advancedHome false, so tab 0 opens
                // pager page 1; an empty or any other model opens page 0.
                case 0:
                    String deviceModel = mSetPref.getString(AppConstants.SET_DEVICE_MODEL_KEY,"");
                    advancedHome = !deviceModel.contains("voli-mini");
                    selectTabIndex(0);
                    break;
                // Posted from onDataReceived after the handshake reply. A MAC that differs from
                // the stored one is looked up on the server and then stored; the same MAC skips
                // the lookup.
                case 1: {
                    disconnected = false;
                    String deviceMac = msg.obj.toString();
                    String storedMac = mSetPref.getString(AppConstants.SET_DEVICE_MAC_KEY,"");
                    ToastUtils.show(R.string.device_connected_success);
                    if (!storedMac.equals(deviceMac)){
                        bindDeviceByMac(deviceMac);
                        SharedPreferences.Editor editor = mSetPref.edit();
                        editor.putString(AppConstants.SET_DEVICE_MAC_KEY,deviceMac);
                        editor.commit();
                    }
                    deviceFragment.handler.sendEmptyMessage(2);
                    BluetoothDiscoveryService.getInstance().sendHex("FFFF");
                    break;
                }
                // Forgets the stored MAC so the next chooser cannot auto-pick it, drops the link,
                // then rescans through the permission check.
                case 3000: {
                    SharedPreferences.Editor editor = mSetPref.edit();
                    editor.putString(AppConstants.SET_DEVICE_MAC_KEY,"");
                    editor.commit();
                    if (discoveryService != null) {
                        discoveryService.disconnect();
                        connecting = false;
                    }
                    checkLocationPermission();
                    break;
                }
                // Posted by onDeviceFound for the first new device of a scan. It connects only
                // when the service's extra tag equals that device's address, which is also its key
                // in foundDevices, so the lookup finds it; an empty or different tag does nothing.
                case 3001:
                    if (disconnected){
                        String extraTag = discoveryService.getExtraTag();
                        if (extraTag.isEmpty() || !extraTag.equals(msg.obj.toString())){break;}
                        connectDevice(foundDevices.get(extraTag));
                    }
                    break;
                // Posted 1.5 s after onConnected; the expected reply to this command is what
                // onDataReceived turns into message 1.
                case 3002:
                    discoveryService.sendHex("A55A01A00337");
                    break;
                // Posted by onDiscoveryFinished when the scan had no extra tag and no link is up.
                case 3011:
                    if (!disconnected){
                        showDeviceChooser();
                    }
                    break;
            }
        }
    };

    /**
     * Keeps showDeviceChooser from opening a second dialog while one is open.
     */
    private boolean choosingDevice = false;
    /**
     * Set when onDeviceFound posts 3001, so only the first new device of a scan can auto-connect;
     * every chooser outcome and message -1 clear it.
     */
    private boolean autoConnectPending = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
            discoveryService =null;
            connecting = false;
            // Uses the same code 101 as onDisconnected, so both home pages show the link as down.
            advaHomeFragment.uiHandler.sendEmptyMessage(101);
            miniHomeFragment.uiHandler.sendEmptyMessage(101);
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BluetoothDiscoveryService.LocalBinder binder = (BluetoothDiscoveryService.LocalBinder) service;
            discoveryService = binder.getService();
            serviceBound = true;
            // initData creates these pages before bindService, so they exist by the time the
            // binding completes.
            miniHomeFragment.setDiscoveryService(discoveryService);
            advaHomeFragment.setBluetoothService(discoveryService);
            deviceFragment.setBluetoothService(discoveryService);
            discoveryService.setListener(HomeActivity.this);
            // First scan of the session; later scans come from checkLocationPermission and
            // requestPermission.
            startDiscovery();
        }
    };

    /** 蓝牙设备列表 */
    private HashMap<String, BluetoothDevice> foundDevices = new HashMap<>();

    /**
     * Opens on the mini home page class, which onNewIntent maps to navigation tab 0.
     */
    public static void start(Context context) {
        startWithFragment(context, MiniHomeFragment.class);
    }


    /**
     * Reports the device id to the server with status 0; the response is ignored and failures are
     * only printed.
     */
    private void bindDevice(Long mainDeviceId){
        try{
            EasyHttp.post(this)
                    .api(new BindDeviceApi()
                            .setDeviceId(mainDeviceId)
                            .setStatus(0)
                    ).request(new HttpCallback<HttpData<Integer>>(this) {
                @Override
                public void onSucceed(HttpData<Integer> data) {

                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // Without the location permissions, a non-cancelable dialog with only a confirm button
        // leads to requestPermission; with them the scan restarts straight away.
        if (!XXPermissions.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            new MessageDialog.Builder(getActivity())
                    .setWidth(getActivity().getWindow().getAttributes().width)
                    .setTitle("示例应用使用权限说明")
                    .setMessage("需要获取手机定位权限来使用手机蓝牙和发球机通信，实现控制发球机完成发球动作；")
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    // 设置取消按钮
                    .setCancel(null)
                    .setGravity(Gravity.TOP)
                    .setCancelable(false)
                    .setListener(new MessageDialog.DialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            requestPermission();
                        }
                    })
                    .show();
        } else {
            startDiscovery();
            ToastUtils.show("快速连接中");
            disconnected = false;
        }
    }

    /**
     * 弹出蓝牙设备选择框
     */
    private void showDeviceChooser() {
        // Silent after a -1 disconnect and while a chooser is already open.
        if (disconnected){
            return;
        }
        if (choosingDevice){
            return;
        }
        choosingDevice = true;
        String bindDeviceMac = mSetPref.getString(AppConstants.SET_DEVICE_MAC_KEY, "");
        ArrayList<String> macs = new ArrayList<>();
        for (Map.Entry<String, BluetoothDevice> device:foundDevices.entrySet()){
            String thisMac = device.getKey();
            macs.add(thisMac);
            BluetoothDevice realDevice = device.getValue();
            // Only the found address is upper-cased, so a stored MAC matches when it is kept in
            // upper case, as bindDeviceByMac writes it. Example: found "ab:12" matches stored
            // "AB:12" and connects without a dialog.
            if (thisMac.toUpperCase().equals(bindDeviceMac)){
                autoConnectPending = false;
                connectDevice(realDevice);
                choosingDevice = false;
                return;
            }
        }
        // Nothing was found, so there is nothing to offer; the flags are reset so the next scan
        // can auto-connect again.
        if (macs.size()==0){
            autoConnectPending = false;
            choosingDevice = false;
            return;
        }
        // Lists the raw addresses. Picking one connects to it and cancelling only closes the
        // dialog; both paths reset the two flags.
        new ListPickerDialog.Builder(this)
                .setTitle("重新扫描")
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setItems(macs)
                .setListener(new ListPickerDialog.OnListener<String>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, String data) {
                        autoConnectPending = false;
                        connectDevice(foundDevices.get(data));
                        dialog.dismiss();
                        choosingDevice = false;
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        autoConnectPending = false;
                        dialog.dismiss();
                        choosingDevice = false;
                    }
                })
                .show();
    }


    private void connectDevice(BluetoothDevice device) {
        if (discoveryService != null) {
            // Ignores repeat calls until onDisconnected, onServiceDisconnected or a disconnect
            // asked for here (-1, 3000) clears connecting. With no bound service the call does nothing and connecting stays false.
            if (connecting){return;}
            connecting = true;
            Log.d(BluetoothDiscoveryService.TAG,"targetMac,1_," + device.getAddress());
            discoveryService.connect(device);
        }
    }

    /**
     * Looks the device up by its lower-cased MAC. Only a response code of 200 changes any local
     * state; failures show a system-error toast.
     */
    private void bindDeviceByMac(String mac) {
        try{
            EasyHttp.post(this)
                    .api(new DeviceByMacApi()
                            .setDeviceMac(mac.toLowerCase())
                    ).request(new HttpCallback<HttpData<Device>>(this) {
                @Override
                public void onSucceed(HttpData<Device> data) {
                    if (data.getCode()==200){
                        // Courses and course types 6 and 7 are cleared before the null check, so a
                        // 200 response with no device still empties them.
                        CourseDao.clearCoursesAndParams(HomeActivity.this.database);
                        CourseDao.deleteCoursesByType(HomeActivity.this.database,6);
                        CourseDao.deleteCoursesByType(HomeActivity.this.database,7);
                        Device device = data.getData();
                        if (device==null) return;
                        SharedPreferences.Editor editor = HomeActivity.this.mSetPref.edit();
                        // Example: type "pp-2-a" has "-2-" at index 2, giving level "2";
                        // "pp-x1-2-a" contains both markers and the later "-x1-" check overrides
                        // it with "0"; any other type gives "1". Because the test is > 0, a marker
                        // at index 0, as in "-2-a", counts as no match.
                        if (device.getDeviceType().trim().toLowerCase().indexOf("-2-")>0){
                            editor.putString(AppConstants.SET_DEVICE_LEVEL_KEY,"2");
                        }else {
                            editor.putString(AppConstants.SET_DEVICE_LEVEL_KEY,"1");
                        }
                        if (device.getDeviceType().trim().toLowerCase().indexOf("-x1-")>0){
                            editor.putString(AppConstants.SET_DEVICE_LEVEL_KEY,"0");
                        }
                        // The upper-cased MAC is what showDeviceChooser compares against, and the
                        // lower-cased model is what message 0 reads to pick the home page.
                        editor.putString(AppConstants.SET_DEVICE_MAC_KEY,device.getDeviceMac().toUpperCase());
                        editor.putString(AppConstants.SET_DEVICE_MODEL_KEY,device.getDeviceType().trim().toLowerCase());
                        editor.putInt(AppConstants.SET_DEVICE_TYPE_KEY,2);
                        editor.commit();

                        CourseDao.insertDevice(HomeActivity.this.database, device.getId(), device.getDeviceType(), device.getDeviceMac(), device.getDeviceKey());

                        // Registers the binding, tells the advanced home page with code 1, and
                        // posts message 0 at 100 ms and again at 1000 ms so tab 0 switches to the
                        // page for the new model.
                        HomeActivity.this.bindDevice(device.getId());
                        HomeActivity.this.handler.sendEmptyMessageDelayed(0,100L);
                        HomeActivity.this.advaHomeFragment.uiHandler.sendEmptyMessage(1);
                        HomeActivity.this.handler.sendEmptyMessageDelayed(0,1000L);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    ToastUtils.show(R.string.system_error);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.show(R.string.system_error);
        }
    }

    /**
     * Copies the account's devices into the local table; initData calls it only when that table is
     * empty.
     */
    private void loadMyDevices(){
        try{
            EasyHttp.post(this)
                    .api(new MyDevicesApi()
                    ).request(new HttpCallback<HttpListData<Device>>(this) {
                @Override
                public void onSucceed(HttpListData<Device> data) {
                    if (data.getCode()==200){
                        List<Device> devices = data.getData().getItems();
                        for (Device device:devices){
                            CourseDao.insertDevice(HomeActivity.this.database, device.getId(), device.getDeviceType(), device.getDeviceMac(), device.getDeviceKey());
                        }
                    }
                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    // 定位权限由 PermissionsAspect 申请，获得后才执行方法体
    @Permissions({ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION })
    private void requestPermission() {
        // Same steps as the granted branch of checkLocationPermission.
        startDiscovery();
        ToastUtils.show("快速连接中");
        disconnected = false;
    }

    public static void startWithFragment(Context context, Class<? extends BaseFragment<?>> fragmentClass) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(KEY_FRAGMENT_CLASS, fragmentClass);
        // Android needs a new task to start an activity from a context that is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void startDiscovery() {
        if (serviceBound && discoveryService != null) {
            discoveryService.startDiscovery();
            // Emptying the map after starting makes each scan begin fresh, so its first matching
            // device counts as new and can trigger auto-connect.
            foundDevices.clear();
        }
    }

    private void stopDiscovery(){
        if (serviceBound && discoveryService != null) {
            discoveryService.stopDiscovery();
        }
    }

    @Override
    public void onDiscoveryStarted() {
    }

    @Override
    public void onDiscoveryFinished() {
        Log.d(BluetoothDiscoveryService.TAG,"onDiscoveryFinishedonDiscoveryFinished");
        // An empty extra tag with no link opens the chooser via 3011; a non-empty tag is reset to
        // empty so the next scan starts without one.
        if (discoveryService.getExtraTag().isEmpty()){
            if (!discoveryService.isConnected()){
                handler.sendEmptyMessage(3011);
            }
        }else {
            discoveryService.setExtraTag("");
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, String tag) {
        Log.d(BluetoothDiscoveryService.TAG,device.getName() + ",_," + device.getAddress());
        String deviceName = device.getName();
        // Keeps only devices whose name starts with either prefix, and ignores an address already
        // in the map. The first new device, while no auto-connect is pending, posts 3001 with its
        // address.
        if (deviceName != null && (deviceName.startsWith("yypingpang") || deviceName.startsWith("yyppang"))){
            if (!foundDevices.containsKey(device.getAddress())){
                foundDevices.put(device.getAddress(), device);
                // 自动连接
                if (!autoConnectPending){
                    autoConnectPending = true;
                    Message msg = new Message();
                    msg.what = 3001;
                    msg.obj = device.getAddress();
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onRssiUpdate(int rssi, BluetoothDevice device) {
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        Log.d(BluetoothDiscoveryService.TAG,device.getAddress() + " connected");
        // Waits 1.5 s before sending the handshake command (3002) and tells both home pages with
        // code 100.
        handler.sendEmptyMessageDelayed(3002,1500L);
        advaHomeFragment.uiHandler.sendEmptyMessage(100);
        miniHomeFragment.uiHandler.sendEmptyMessage(100);
    }

    @Override
    public void onDataSent(byte[] bytes, BluetoothDevice device) {

    }

    @Override
    public void onDataReceived(byte[] bytes, BluetoothDevice device) {
        // The reply is compared as hex text, and only this exact fixed frame counts; any other
        // data is just logged.
        String receive = HexUtil.toHex(bytes);
        Log.d(BluetoothDiscoveryService.TAG,"receive " + receive);
        if (receive.equals("A55A01A1C2F7")){
            advaHomeFragment.uiHandler.sendEmptyMessage(102);
            miniHomeFragment.uiHandler.sendEmptyMessage(102);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = device.getAddress();
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        // Clearing connecting lets connectDevice start a new attempt.
        connecting = false;
        advaHomeFragment.uiHandler.sendEmptyMessage(101);
        miniHomeFragment.uiHandler.sendEmptyMessage(101);
    }

    @Override
    public void onConnecting(BluetoothDevice device) {

    }

    @Override
    public void onError(String error) {
        // Every error shows the same Bluetooth-off toast; the error text only goes to the log.
        ToastUtils.show("设备蓝牙未打开");
        Log.d(BluetoothDiscoveryService.TAG,error);
    }

    private void selectTabIndex(int index) {
        // Maps a navigation index to a pager page and marks it in the bar. Example: tab 2 goes to
        // page 3, the training page. Values outside 0 to 3, including -1, change nothing.
        if (index == -1) {return;}
        switch (index) {
            case 0:
                if (advancedHome){
                    viewPager.setCurrentItem(index);
                }else {
                    viewPager.setCurrentItem(index+1);
                }
                break;
            case 1:
            case 2:
            case 3:
                viewPager.setCurrentItem(index+1);
                break;
            default:
                return;
        }
        navigationAdapter.setSelectedPosition(index);
    }

    @Override
    public boolean onSelect(int position) {
        // Uses the same tab-to-page mapping as selectTabIndex and returns false for any other
        // position.
        switch (position) {
            case 0:
                if (advancedHome){
                    viewPager.setCurrentItem(position);
                }else {
                    viewPager.setCurrentItem(position+1);
                }
                break;
            case 1:
            case 2:
            case 3:
                viewPager.setCurrentItem(position+1);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    public void initData() {
        // Page order is 0 advanced home, 1 mini home, 2 device, 3 training, 4 mine;
        // selectTabIndex, onSelect and onNewIntent rely on it.
        pagerAdapter = new FragmentPagerAdapter<>(this);
        miniHomeFragment = MiniHomeFragment.newInstance(handler);
        pagerAdapter.addFragment(advaHomeFragment = AdvaHomeFragment.newInstance(handler));
        pagerAdapter.addFragment(miniHomeFragment);
        pagerAdapter.addFragment(deviceFragment = DeviceFragment.newInstance());
        pagerAdapter.addFragment(TrainFragment.newInstance());
        pagerAdapter.addFragment(MineFragment.newInstance());
        viewPager.setAdapter(pagerAdapter);
        // Every page stays built: the handler and the service callbacks post to the home and device
        // pages whichever page is shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Opened here because loadMyDevices below and the later bindDeviceByMac both write to it.
        database = new DatabaseHelper(this, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION).getWritableDatabase();
        mSetPref = this.getSharedPreferences(AppConstants.SESSION_PREF_NAME, MODE_PRIVATE);
        // Needs pagerAdapter from above. mSetPref is already set before message 0 reads it.
        onNewIntent(getIntent());
        handler.sendEmptyMessageDelayed(0,100L);
        Intent serviceIntent = new Intent(this, BluetoothDiscoveryService.class);
        // The service is started as well as bound, so under Android rules it keeps running after
        // unbindService until it is stopped.
        startService(serviceIntent);
        bindService(serviceIntent,serviceConnection,BIND_AUTO_CREATE);
        if (CourseDao.queryDevices(database).size()==0){
            this.loadMyDevices();
        }
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.vp_home_pager);
        navigationView = findViewById(R.id.rv_home_navigation);
        navigationAdapter = new HomeNavigationAdapter(this);
        // The four items are added in the order of navigation indexes 0 to 3 that selectTabIndex
        // and onSelect map.
        navigationAdapter.addItem(new HomeNavigationAdapter.NavigationItem(
                getString(R.string.home_nav_index),
                ContextCompat.getDrawable(HomeActivity.this, R.drawable.home_home_selector)));
        navigationAdapter.addItem(new HomeNavigationAdapter.NavigationItem(
                getString(R.string.home_nav_device),
                ContextCompat.getDrawable(HomeActivity.this, R.drawable.home_device_selector)));
        navigationAdapter.addItem(new HomeNavigationAdapter.NavigationItem(
                getString(R.string.home_nav_train),
                ContextCompat.getDrawable(HomeActivity.this, R.drawable.home_train_selector)));
        navigationAdapter.addItem(new HomeNavigationAdapter.NavigationItem(
                getString(R.string.home_nav_me),
                ContextCompat.getDrawable(HomeActivity.this, R.drawable.home_me_selector)));
        navigationAdapter.setOnNavigationSelectListener(this);
        navigationView.setAdapter(navigationAdapter);
    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .navigationBarColor(R.color.white);
    }

    @Override
    public void onBackPressed() {
        // When TapThrottle.isActionAllowed returns false, only the exit hint shows. Otherwise the
        // task moves to the background, and 300 ms later every activity in ActivityStack is
        // finished and the process exits.
        if (!TapThrottle.isActionAllowed()) {
            toast(R.string.home_exit_hint);
            return;
        }
        moveTaskToBack(false);
        postDelayed(() -> {
            ActivityStack.getInstance().finishAllActivities();
            System.exit(0);
        }, 300L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewPager.setAdapter(null);
        navigationView.setAdapter(null);
        navigationAdapter.setOnNavigationSelectListener(null);
        // Unbinds only while bound, so an earlier service disconnect does not lead to a second
        // unbind.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        database.close();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The pager holds two home pages, so pager position 1 and up is one past the navigation index.
        int position = pagerAdapter.getPosition((Class<?>) getExtra(KEY_FRAGMENT_CLASS));
        // Example: start() passes MiniHomeFragment, at pager position 1, which gives tab 0;
        // DeviceFragment at position 2 gives tab 1.
        selectTabIndex(position < 1 ? position : position - 1);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved value is already a navigation index, so it goes straight into the mapping.
        selectTabIndex(savedInstanceState.getInt(KEY_FRAGMENT_INDEX));
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重新设置监听器
        if (discoveryService != null) {
            // Before the first bind the service is null and onServiceConnected registers the
            // listener instead.
            discoveryService.setListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the navigation index, not the pager page, to match what onRestoreInstanceState
        // passes to selectTabIndex.
        outState.putInt(KEY_FRAGMENT_INDEX, navigationAdapter.getSelectedPosition());
    }
}
