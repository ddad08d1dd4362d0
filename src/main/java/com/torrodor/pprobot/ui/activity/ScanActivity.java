/*
 * Scans a QR code whose text is a ball machine's numeric id, looks the device up on the server,
 * saves it locally and then binds it. Scanning starts in onStart when camera permission is already
 * held, otherwise from the confirm button of an explanation dialog. A decoded code stops further
 * decoding, so one code drives the whole chain. A successful lookup clears stored courses and
 * parameters, writes the device's level, MAC, model and type into the session preferences, inserts
 * a device row, and only then posts the bind request. Lookup and bind failures, and a scan that
 * does not parse, each show a two-second tip that receives this screen through its dismiss
 * listener.
 */
package com.torrodor.pprobot.ui.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.XXPermissions;
import com.torrodor.base.BaseActivity;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.Permissions;
import com.torrodor.pprobot.http.api.BindDeviceApi;
import com.torrodor.pprobot.http.api.DeviceForSetApi;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.other.DatabaseHelper;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;

import app.course.db.AppConstants;
import app.course.db.CourseDao;
import app.home.ScanLookupFailFinishListener;
import app.home.ScanBindFailFinishListener;
import app.home.ScanFinishListener;

public class ScanActivity extends BaseActivity
        implements QRCodeView.Delegate, View.OnClickListener {

    /**
     * Opened writable in initData and closed in onDestroy; the lookup callback clears and refills
     * it.
     */
    public SQLiteDatabase database;                                                                 //数据库
    
    private static final String TAG = "ScanActivity";
    private ZXingView zxingView;
    private SharedPreferences sharedPreferences;
    /**
     * Starts off, and each flashlight button press flips it before the matching open or close
     * call.
     */
    private boolean flashOn = false;

    /**
     * Used only to close the screen later, from the successful bind path.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.scan_activity;
    }

    @Override
    public void initView() {
        zxingView = findViewById(R.id.zxingview);
        // Registers this activity for scan results, camera-open errors and ambient brightness
        // callbacks.
        zxingView.setDelegate(this);

        findViewById(R.id.open_flashlight).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The writable handle is kept for the whole activity lifetime rather than reopened per
        // request.
        database = new DatabaseHelper(this, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION).getWritableDatabase();
        sharedPreferences = getSharedPreferences(AppConstants.SESSION_PREF_NAME, MODE_PRIVATE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.open_flashlight) {
            toggleFlashlight();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the background restarts scanning after onStop
        // stopped the camera.
        if (!XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
            new MessageDialog.Builder(getActivity())
                    .setWidth(getActivity().getWindow().getAttributes().width)
                    .setTitle("示例应用使用权限说明")
                    .setMessage("需要使用手机相机扫描发球机上的二维码，以获取设备的连接信息")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(null)
                    .setGravity(Gravity.TOP)
                    .setCancelable(false)
                    .setListener(new MessageDialog.DialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            requestPermission();
                        }
                    }).show();
        } else {
            // startCamera opens the preview and startSpotAndShowRect begins decoding with the scan
            // frame shown; requestPermission repeats this pair.
            zxingView.startCamera();
            zxingView.startSpotAndShowRect();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the scanner before the database is closed and before the superclass teardown.
        zxingView.onDestroy();
        database.close();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        // Stopping decoding here keeps one code from firing repeated lookups while the requests
        // run; no path in this class restarts it.
        zxingView.stopSpot();
        // A non-numeric scan such as "abc" makes Long.valueOf throw NumberFormatException, which
        // lands in the catch below, so no request is sent.
        try {
            //扫码的结果为发球机的ID
            long deviceId = Long.valueOf(result);

            //发送请求
            EasyHttp.post(this)
                    .api(new DeviceForSetApi().setDeviceId(deviceId))
                    .request(new HttpCallback<HttpData<Device>>(this) {

                @Override
                public void onSucceed(HttpData<Device> data) {
                    // Only code 200 clears, stores and binds. Any other code leaves the stored
                    // data as it was, sends no bind request and shows the server's message.
                    if (data.getCode() == 200) {
                        //成功扫面
                        //1. 情况数据库已经存在的设备与指令。
                        CourseDao.clearCoursesAndParams(database);
                        //2. 将得到的设备信息存储起来。
                        Device device = data.getData();

                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        //默认设备版本
                        editor.putString(AppConstants.SET_DEVICE_LEVEL_KEY, "1");
                        // indexOf must be greater than zero, so the marker has to follow at least
                        // one character: "pp-2-a" gives index 2 and level "2", while a model
                        // starting with "-2-" keeps the default "1".
                        if (device.getDeviceType().trim().toLowerCase().indexOf("-2-") > 0) {
                            editor.putString(AppConstants.SET_DEVICE_LEVEL_KEY, "2");
                        }

                        // Checked after the "-2-" test, so a model containing both markers ends at
                        // level "0".
                        if (device.getDeviceType().trim().toLowerCase().indexOf("-x1-") > 0) {
                            editor.putString(AppConstants.SET_DEVICE_LEVEL_KEY, "0");
                        }


                        // The preferences hold the MAC uppercased and the model trimmed and
                        // lowercased, while insertDevice below receives the values exactly as the
                        // server sent them.
                        editor.putString(AppConstants.SET_DEVICE_MAC_KEY, device.getDeviceMac().toUpperCase());
                        editor.putString(AppConstants.SET_DEVICE_MODEL_KEY, device.getDeviceType().trim().toLowerCase());
                        editor.putInt(AppConstants.SET_DEVICE_TYPE_KEY, 2);
                        // commit writes synchronously, so the saved device is in place before the
                        // bind request starts.
                        editor.commit();

                        CourseDao.insertDevice(database, device.getId(), device.getDeviceType(), device.getDeviceMac(), device.getDeviceKey());
                        //3. 绑定设备。 返回绑定结果。
                        bindDevice(deviceId);
                    } else {
                        new TipsDialog.Builder(ScanActivity.this)
                                .setIcon(R.drawable.tips_error_ic)
                                .setMessage(data.getMessage())
                                .setDuration(2000).addOnDismissListener(new ScanLookupFailFinishListener(ScanActivity.this))
                                .show();
                    }
                }

                @Override
                public void onFail(Exception e) {
                    new TipsDialog.Builder(ScanActivity.this)
                            .setIcon(R.drawable.tips_error_ic)
                            .setMessage(R.string.system_error)
                            .setDuration(2000).addOnDismissListener(new ScanLookupFailFinishListener(ScanActivity.this))
                            .show();
                }
            });

        } catch (Exception ex) {
            // This path uses ScanFinishListener, unlike the lookup failures above, which use
            // ScanLookupFailFinishListener.
            ex.printStackTrace();
            new TipsDialog.Builder(ScanActivity.this)
                    .setIcon(R.drawable.tips_error_ic)
                    .setMessage(R.string.system_error)
                    .setDuration(2000).addOnDismissListener(new ScanFinishListener(this))
                    .show();
        }
    }


    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    // 权限由 PermissionsAspect 拦截处理
    @Permissions(Manifest.permission.CAMERA)
    private void requestPermission() {
        // Called from the onStart dialog's confirm button; it starts the same camera and spotting
        // pair as onStart does.
        zxingView.startCamera();
        zxingView.startSpotAndShowRect();
    }

    /**
     * 轻轻地振动一下
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 200 ms pulse marks a decoded code before the lookup starts.
        vibrator.vibrate(200);
    }

    private void toggleFlashlight() {
        flashOn = !flashOn;
        if (flashOn) {
            zxingView.openFlashlight();
        } else {
            zxingView.closeFlashlight();
        }
    }

    /**
     * Posts the bind with status 0 for the scanned id; it is called only after the lookup returned
     * 200 and the device was saved.
     */
    private void bindDevice(Long deviceId) {
        try {
            EasyHttp.post(this)
                    .api(new BindDeviceApi()
                            .setDeviceId(deviceId)
                            .setStatus(0))
                    .request(new HttpCallback<HttpData<Integer>>(this) {

                @Override
                public void onSucceed(HttpData<Integer> data) {
                    // Only code 200 counts as bound: it waits 500 ms before closing. The message
                    // number is not read, because any message makes the handler call finish. Any
                    // other code shows the server's message and closes the screen after it.
                    if (data.getCode() == 200) {
                        finishHandler.sendEmptyMessageDelayed(1, 500);
                    } else {
                        new TipsDialog.Builder(ScanActivity.this)
                                .setIcon(R.drawable.tips_error_ic)
                                .setMessage(data.getMessage())
                                .setDuration(2000).addOnDismissListener(new ScanBindFailFinishListener(ScanActivity.this))
                                .show();
                    }
                }

                @Override
                public void onFail(Exception e) {
                    // Bind failures, whether a network error here or a non-200 code above, leave
                    // the cleared and refilled device data in place.
                    new TipsDialog.Builder(ScanActivity.this)
                            .setIcon(R.drawable.tips_error_ic)
                            .setMessage(R.string.system_error)
                            .setDuration(2000).addOnDismissListener(new ScanBindFailFinishListener(ScanActivity.this))
                            .show();
                }
            });
        } catch (Exception exc) {
            // Exceptions thrown while building or sending the request are only logged, so the
            // screen stays open with decoding stopped.
            exc.printStackTrace();
        }
    }

}
