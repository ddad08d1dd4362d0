/*
 * Lists courses for one device and opens DeviceDetailActivity for the chosen course. The device
 * comes from intent extras read in initData: the intent passed to the constructor, or the
 * activity's intent when the system recreates the fragment. Courses are supplied from outside
 * through setCourseList. Picking a course first saves its id, name and description to the session
 * SharedPreferences, then builds the detail intent. That intent prefers a matching online
 * Bluetooth device from the application's device list when targetDeviceKey carries the -bt tag.
 * Pull-to-refresh and load-more only end their animations after a delay.
 */
package com.torrodor.pprobot.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.torrodor.base.BaseAdapter;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.app.AppApplication;
import com.torrodor.pprobot.app.TitleBarFragment;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.ui.activity.DeviceDetailActivity;
import com.torrodor.pprobot.ui.adapter.CourseListAdapter;
import com.torrodor.widget.layout.WrapRecyclerView;

import java.util.List;

import app.course.db.AppConstants;

public final class CourseListFragment extends TitleBarFragment<AppActivity>
        implements OnRefreshLoadMoreListener, BaseAdapter.OnItemClickListener {

    /**
    *   鉴别课程的类型
    *
    * */
    private String courseType;
    private SmartRefreshLayout mRefreshLayout;
    private WrapRecyclerView mRecyclerView;
    private CourseListAdapter courseListAdapter;
    private Intent paramIntent;
    private SharedPreferences.Editor editor;
    /**
     * Filled from intent extras in initData and used as the fallback device when no online
     * Bluetooth match is found.
     */
    private Device deviceDetail = new Device();
    /**
     * 带有 “-bt” 标记时，先在在线设备中查找对应的蓝牙设备
     * */
    private String targetDeviceKey = "";
    private String serverIp;

    /**
     * Used when the system restores the fragment; initData then reads the device extras from the
     * intent of the activity.
     */
    public CourseListFragment() {
    }

    /**
     * The intent supplies the device extras read in initData.
     */
    public CourseListFragment(String courseType, Intent intent) {
        this.courseType = courseType;
        // A null intent here makes initData fall back to the activity's intent.
        paramIntent = intent;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.course_list_fragment;
    }

    @Override
    protected void initView() {
        mRefreshLayout = findViewById(R.id.rl_status_refresh);
        mRecyclerView = findViewById(R.id.rv_status_list);
        // The adapter starts empty; rows appear only once setCourseList is called.
        courseListAdapter = new CourseListAdapter(getAttachActivity());
        courseListAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(courseListAdapter);
        // 设置下拉刷新和上拉加载监听
        mRefreshLayout.setOnRefreshLoadMoreListener(this);
    }

    @Override
    protected void initData() {
        if (paramIntent == null) {
            paramIntent = getAttachActivity().getIntent();
        }
        // Missing extras leave the string fields null and the id and mac type at 0.
        deviceDetail.setDeviceIp(paramIntent.getStringExtra("deviceIp"));
        deviceDetail.setId(paramIntent.getLongExtra("deviceId", 0));
        deviceDetail.setDeviceType(paramIntent.getStringExtra("deviceType"));
        deviceDetail.setDeviceKey(paramIntent.getStringExtra("deviceKey"));
        deviceDetail.setExtraStr(paramIntent.getStringExtra("extraStr"));
        serverIp = paramIntent.getStringExtra("serverIp");
        deviceDetail.setDeviceMacType(paramIntent.getIntExtra("deviceMacType", 0));
        // Mac types 1 and 2 pass silently; any other value, including 0 when the extra is absent,
        // shows a not-found toast, but initData still goes on to open the preferences editor.
        if (deviceDetail.getDeviceMacType() == 1 || deviceDetail.getDeviceMacType() == 2) {

        } else {
            ToastUtils.show("没有发现该设备");
        }

        // The editor must exist before a course is picked, since startCourseDevice writes through
        // it without a null check.
        editor = getAttachActivity().getSharedPreferences(
                AppConstants.SESSION_PREF_NAME, getAttachActivity().MODE_PRIVATE).edit();
    }

    public void setCourseList(List<Course> courseList) {
        // Must be called after initView, because the adapter is created there.
        courseListAdapter.setData(courseList);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        Course course = courseListAdapter.getItem(position);
        startCourseDevice(course);
    }

    public void startCourseDevice(Course course) {
        editor.putLong(AppConstants.LAST_COURSE_ID_KEY, course.getId());
        editor.putString(AppConstants.LAST_COURSE_DESCR_KEY, course.getCourseDesr());
        editor.putString(AppConstants.LAST_COURSE_NAME_KEY, course.getCourseName());
        // commit writes synchronously, so the last-course values are stored before the detail
        // screen starts.
        editor.commit();
        List<Device> devices = ((AppApplication) getApplication()).getDevices();
        // The search runs only when targetDeviceKey contains -bt. A device matches when its
        // extraNum is 1 and its key, then -bt, then its extraStr, joined together, equal
        // targetDeviceKey; key K1 with extraStr 7 matches K1-bt7. The first match is used and the
        // method returns.
        if (targetDeviceKey.contains("-bt")) {
            for (Device device : devices) {
                if (device.getExtraNum().equals(1) && (device.getDeviceKey() + "-bt" + device.getExtraStr()).equals(targetDeviceKey)) {
                    // Bluetooth device found among the online devices.
                    Intent deviceDetailIntent = new Intent(getContext(), DeviceDetailActivity.class);
                    deviceDetailIntent.putExtra("deviceId", device.getId());
                    deviceDetailIntent.putExtra("deviceType", device.getDeviceType());
                    deviceDetailIntent.putExtra("deviceKey", device.getDeviceKey());
                    deviceDetailIntent.putExtra("deviceIp", device.getDeviceIp());
                    // A null extraStr is sent as an empty string, so the receiver gets a non-null
                    // serverIp.
                    deviceDetailIntent.putExtra("serverIp", device.getExtraStr() != null ? device.getExtraStr() : "");
                    deviceDetailIntent.putExtra("courseId", course.getId());
                    deviceDetailIntent.putExtra("courseDescr", course.getCourseDesr());
                    deviceDetailIntent.putExtra("deviceMacType", device.getDeviceMacType());
                    deviceDetailIntent.putExtra("courseName", course.getCourseName());
                    startActivity(deviceDetailIntent);
                    return;
                }
            }
            //没有在线的设备在列表中
        }

        // Reached when there is no -bt tag or no online device matches; the device from the intent
        // extras is used, with deviceMacType sent as 0 and serverIp taken from its extraStr.
        Intent deviceDetailIntent = new Intent(getContext(), DeviceDetailActivity.class);
        deviceDetailIntent.putExtra("deviceId", deviceDetail.getId());
        deviceDetailIntent.putExtra("deviceType", deviceDetail.getDeviceType());
        deviceDetailIntent.putExtra("deviceKey", deviceDetail.getDeviceKey());
        deviceDetailIntent.putExtra("deviceIp", deviceDetail.getDeviceIp());
        deviceDetailIntent.putExtra("serverIp", deviceDetail.getExtraStr() != null ? deviceDetail.getExtraStr() : "");
        deviceDetailIntent.putExtra("courseId", course.getId());
        deviceDetailIntent.putExtra("deviceMacType", 0);
        deviceDetailIntent.putExtra("courseName", course.getCourseName());
        deviceDetailIntent.putExtra("courseDescr", course.getCourseDesr());
        startActivity(deviceDetailIntent);
    }


    /**
     * {@link OnRefreshLoadMoreListener}
     */

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Only ends the refresh animation after one second; nothing is reloaded here, so the list
        // changes only through setCourseList.
        postDelayed(() -> mRefreshLayout.finishRefresh(), 1000);
    }

    /**
     * After one second, loading ends and the no-more-data state follows the adapter's isLastPage.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // 判断是否还有更多数据
        postDelayed(() -> {
            mRefreshLayout.finishLoadMore();
            mRefreshLayout.setNoMoreData(courseListAdapter.isLastPage());
        }, 1000);
    }


}
