/*
 * Shows the locally stored devices in a two-column grid and lets the user switch the Bluetooth
 * connection to one of them. onResume posts code 2 to the fragment's handler, which reloads the
 * rows from SQLite and builds a new adapter marked with the service's connected address. Tapping a
 * row that is not the connected device stops discovery, disconnects, notifies the host activity
 * and marks the row as connecting; one second later a message hands the MAC to the service and
 * starts discovery. Until setBluetoothService is called, a click only shows a toast.
 */
package app.home.advahome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.TitleBarFragment;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.ui.activity.HomeActivity;
import com.torrodor.pprobot.ui.activity.ScanActivity;

import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.AppConstants;
import app.course.db.CourseDao;
import app.ui.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

public final class DeviceFragment extends TitleBarFragment<HomeActivity>
        implements DeviceListAdapter.OnDeviceClickListener {

    private RecyclerView deviceListView;

    private DatabaseHelper dbHelper;

    private SQLiteDatabase database;

    /**
     * Set by the host through setBluetoothService and null until then; loadDevices and onItemClick
     * both check for that.
     */
    private BluetoothDiscoveryService bluetoothService;

    // 0: 连接指定设备, 2: 刷新设备列表
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 carries the uppercased MAC that onItemClick posts one second after
            // disconnecting. what 2 comes from onResume and reloads the list. Other codes are ignored.
            switch (msg.what) {
                case 0 -> {
                    bluetoothService.setExtraTag(msg.obj.toString());
                    bluetoothService.startDiscovery();
                }
                case 2 -> DeviceFragment.this.loadDevices();
            }
        }
    };

    /**
     * Starts at creation time, so even the first switch is refused if it comes within five seconds
     * of the fragment being created.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * Replaced on each loadDevices call; onItemClick indexes it by adapter position, so it must be
     * the same list the current adapter shows.
     */
    private List<Device> devices = new ArrayList<>();

    private DeviceListAdapter adapter = null;

    public static DeviceFragment newInstance() {
        return new DeviceFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_fragment;
    }

    @Override
    public void initView() {
        deviceListView = findViewById(R.id.device_list_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getAttachActivity(), 2);
        deviceListView.setLayoutManager(layoutManager);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDestroy() {
        if (database != null) {
            database.close();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        Device device = devices.get(position);
        Log.d("targetMac", device.getDeviceMac());

        String connectedAddress = "";
        if (bluetoothService != null) {
            connectedAddress = this.bluetoothService.getConnectedAddress();
        } else {
            ToastUtils.show("蓝牙未启动");
            return;
        }

        // The stored MAC is uppercased before it is compared with the service's address, and every
        // message below carries the uppercased form.
        String curMac = device.getDeviceMac().toUpperCase();
        if (!curMac.equals(connectedAddress)) {
            long curTime = System.currentTimeMillis();
            // The five-second limit applies only to switching; tapping the already connected
            // device always reaches the toast in the else branch.
            if (curTime - lastClickTime < 5000L) { // 五秒内不能重复连接
                return;
            }
            // Discovery is stopped and the old link dropped here, and the connect message below is
            // delayed 1000 ms so that it runs after this disconnect.
            bluetoothService.stopDiscovery();
            bluetoothService.disconnect();
            Message targetMessage = new Message();
            targetMessage.what = -1;
            targetMessage.obj = device.getDeviceMac().toUpperCase();
            // Posts code -1 with the target MAC to the host activity's handler.
            getAttachActivity().handler.sendMessage(targetMessage);
            ToastUtils.show("正在连接中...");
            // Clearing the connected MAC and setting the connecting one change how the rows are
            // drawn; the notifyDataSetChanged call at the end redraws them.
            adapter.setConnectedMac("");
            adapter.setConnectingMac(device.getDeviceMac().toUpperCase());
            Message connectMessage = new Message();
            connectMessage.what = 0; // 连接
            connectMessage.obj = device.getDeviceMac().toUpperCase();
            handler.sendMessageDelayed(connectMessage, 1000L);
            lastClickTime = curTime;
            adapter.notifyDataSetChanged();

        } else {
            ToastUtils.show("该设备已连接");
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of the superclass setting.
        return !super.isStatusBarEnabled();
    }

    private void loadDevices() {

        // The database is opened once and kept until onDestroy, so later reloads reuse the same
        // connection.
        if (database == null) {
            dbHelper = new DatabaseHelper(getAttachActivity(), "ppangPhoneApp.db", null,
                    AppConstants.DATABASE_VERSION);
            database = dbHelper.getWritableDatabase();
        }

        // Each reload replaces both the list and the adapter, so a connecting mark set in
        // onItemClick is lost and only the service's connected address is restored.
        devices = CourseDao.queryDevices(database);
        adapter = new DeviceListAdapter(getAttachActivity(), devices);

        if (bluetoothService != null) {
            // 恢复已连接设备mac地址
            String mac = bluetoothService.getConnectedAddress();
            adapter.setConnectedMac(mac);
        }
        adapter.setOnItemClickListener(this);
        deviceListView.setAdapter(adapter);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
    }

    @SingleClick
    @Override
    public void onRightClick(View view) {
        // Uses request code 1; coming back from the scan screen runs onResume, which reloads the
        // list.
        startActivityForResult(new Intent(this.getContext(), ScanActivity.class),1);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.sendEmptyMessage(2);
    }

    public void setBluetoothService(BluetoothDiscoveryService bluetoothService) {
        this.bluetoothService = bluetoothService;
    }
}
