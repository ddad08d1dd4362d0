/*
 * Home screen that lists training courses stored in a local SQLite database under six tabs, each
 * identified by a course-type number, and keeps a device-status icon up to date. Tab buttons in
 * onClick and delayed messages sent to the shared handler both restyle the tabs and call
 * loadCourses. loadCourses reads the database; for an empty default, zhongkao or huanghe tab it
 * starts loadOfflineCourses, which downloads courses, saves them and posts a message that reloads
 * the tab. initView must run before initData, and initData before onResume, because each uses
 * views or preferences the earlier one sets. On start it also checks for a newer app build and
 * asks for missing permissions.
 */
package app.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.torrodor.base.BaseActivity;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.Permissions;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.http.api.AppVersionApi;
import com.torrodor.pprobot.http.api.CourseOfflineListApi;
import com.torrodor.pprobot.http.api.CourseSampleListApi;
import com.torrodor.pprobot.http.api.UpdateService;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.CourseSample;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.http.model.HttpListData;
import com.torrodor.pprobot.manager.ActivityStack;
import com.torrodor.pprobot.other.DatabaseHelper;
import com.torrodor.pprobot.other.DeviceService;
import com.torrodor.pprobot.ui.activity.CourseDetailActivity;
import com.torrodor.pprobot.ui.activity.CourseDetailJggActivity;
import com.torrodor.pprobot.ui.activity.DeviceTrainActivity;
import com.torrodor.pprobot.ui.activity.PersonalDataActivity;
import com.torrodor.pprobot.ui.activity.ScanActivity;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;

import app.course.db.AppConstants;
import app.course.db.BuildInfo;
import app.course.db.CourseDao;
import app.course.db.SpeechUtils;
import app.course.db.TapThrottle;
import app.ui.adapter.CourseListAdapter;

import java.io.File;
import java.util.List;

/**
 * Course types used throughout are 1 default, 2 diy, 3 exam, 4 shoucang, 5 huanghe and 6 zhongkao,
 * matching the argument each tab passes to loadCourses. The handler's message codes 1, 5 and 6
 * reuse these numbers, so a message reloads that tab.
 */
public final class MainHomeActivity extends BaseActivity {

    private TextView defaultCourseButton;
    private TextView diyCourseButton;
    private TextView examCourseButton;
    private TextView huangheCourseButton;
    private TextView zhongkaoCourseButton;

    private TextView shoucangCourseButton;
    private AppCompatButton addCourseButton;

    private ImageView scanButton;

    private DatabaseHelper dbHelper;

    /**
     * Counts taps on the header title, and only the fifth tap wipes and re-downloads the stored
     * courses. Nothing in this class resets it, so taps after the fifth do nothing more.
     */
    public int clickCount = 0;

    /**
     * Name and id of the last course trained, read from preferences. An id of -1 means none is
     * stored, and the quick-course button is then left as the layout set it.
     */
    private String quickCourseName = "";
    private long quickCourseId = -1;

    private RecyclerView courseListView;
    private CourseListAdapter adapter;

    private ImageView emptyImageView;

    /**
     * Starts as an empty Course so that loadCourses can test getId() == null without first
     * checking the course itself for null.
     */
    private Course currentCourse = new Course();
    private List<CourseItem> courseItems;

    public Course getCurrentCourse() {
        return currentCourse;
    }

    /**
     * Replacing the current course also reloads its items from the database by id. It then
     * refreshes whichever adapter loadCourses attached last; before the first loadCourses the
     * adapter is null and only the items are loaded.
     */
    public void setCurrentCourse(Course currentCourse) {
        this.currentCourse = currentCourse;
        courseItems = CourseDao.queryCourseItems(database, currentCourse.getId());
        if(adapter != null) adapter.notifyDataSetChanged();
    }

    private LinearLayout quickCourseButton;

    private TextView quickCourseText;

    private SharedPreferences preferences;

    /**
     * Tab currently shown, as a course type, and 0 until loadCourses first sets it.
     * loadOfflineCourses reads it when its response arrives, so the tab selected at that moment
     * decides which reload message is posted.
     */
    private int courseType = 0;
    /**
     * Sub-type filter passed to every course query. Nothing in this class assigns it, so queries
     * always use 0.
     */
    private int courseSubType = 0;

    /**
     * Swapped between the six tab buttons. After each tab change exactly one button has
     * selectedBackground and bold text, and the rest have this background and normal text.
     */
    private Drawable normalBackground;
    private Drawable selectedBackground;

    /**
     * Writable database opened in initData and closed in onDestroy; every CourseDao call here goes
     * through it.
     */
    public SQLiteDatabase database;

    /**
     * Set only in onResume when a device type is stored, so it stays null until a device has been
     * configured.
     */
    private DeviceService deviceService;

    @Override
    public int getLayoutId() {
        return R.layout.main_home_activity;
    }

    @Override
    public void initData() {
        // The database has to be open before anything queries it. The first query comes either
        // from the delayed message posted below or from onResume.
        dbHelper = new DatabaseHelper(this, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION);
        database = dbHelper.getWritableDatabase();
        preferences = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences prefs = getSharedPreferences(
                AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // An empty default means no model is set, which hides the huanghe tab. The check touches
        // huangheCourseButton, so initView must already have run.
        String deviceModel = prefs.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        if(deviceModel.startsWith("黄河")){
            huangheCourseButton.setVisibility(View.VISIBLE);
        } else {
            huangheCourseButton.setVisibility(View.GONE);
        }

        quickCourseName = prefs.getString(AppConstants.LAST_COURSE_NAME_KEY, "");
        quickCourseId = prefs.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
        // This only shows the quick button when a last course exists; it never hides it.
        if (quickCourseId != -1) {
            quickCourseButton.setVisibility(View.VISIBLE);
            quickCourseText.setText(quickCourseName);
        }

        // Half a second later, message 1 makes the handler select the default tab. That path also
        // restyles the buttons and hides the add button.
        handler.sendEmptyMessageDelayed(1, 500);

        checkAppUpdate();

        // Called only to create the SpeechUtils instance with the application context; the
        // returned value is discarded.
        SpeechUtils.getInstance(getApplicationContext());

        // All five permissions are checked together. If any is missing, a dialog with only a
        // confirm button is shown; back and outside taps cannot dismiss it, and confirm leads to
        // requestPermission.
        if (!XXPermissions.isGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
            new MessageDialog.Builder(getActivity())
                    .setWidth(getActivity().getWindow().getAttributes().width) // 设置宽度
                    .setTitle("请允许蓝鲸运动获取相机、定位、存储文件权限")
                    .setMessage("需要使用手机相机扫描发球机上的二维码，以获取设备的连接信息； 需要获取手机定位权限来使用手机蓝牙通信，实现控制发球机；需要获取手机的存储权限以保存自定义发球课程；")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(null)
                    .setGravity(Gravity.TOP) // 设置对话框的重心
                    .setCancelable(false)
                    .setListener(new MessageDialog.DialogListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            requestPermission();
                        }
                    }).show();
        }
    }

    /**
     * The permission names match those tested in initData, so the two lists must change together.
     * This method is reached only from the dialog's confirm.
     */
    @Permissions({"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"})
    private void requestPermission() {

    }

    /**
     * Asks the server for the latest version of the named app and, if it is higher than
     * BuildInfo.getVersionCode(), downloads and installs it behind a horizontal progress dialog. A
     * response code other than 200, or a version that is null or not higher, ends the flow without
     * a message. A failed request, or an exception thrown while building it, shows a two-second
     * error tip.
     */
    private void checkAppUpdate() {
        try {
            AppVersionApi api = new AppVersionApi();
            // The dialog is created up front so the nested download callbacks can share it, but it
            // is configured and shown only when an update is found.
            ProgressDialog progressDialog = new ProgressDialog(this);
            EasyHttp.post(this).api(api.setAppName("phoneYypingpang")).request(new HttpCallback<HttpData<AppVersionApi.Bean>>(this) {
                @Override
                public void onSucceed(HttpData<AppVersionApi.Bean> data) {
                    if (data.getCode() == 200) {
                        // Null is checked first because getVersion() is unboxed for the
                        // comparison. For example, server version 12 against local code 11 starts
                        // the download, while 11 against 11 does not.
                        if ((data.getData().getVersion() != null) && (data.getData().getVersion() > BuildInfo.getVersionCode())){
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setCanceledOnTouchOutside(false);
                            // Back can cancel the dialog, but a touch outside cannot.
                            progressDialog.setCancelable(true);
                            progressDialog.setTitle("正在下载更新");
                            progressDialog.setMessage("请稍后...");
                            progressDialog.setProgress(0);
                            // Values passed to onProgress are shown on this 0 to 100 scale.
                            progressDialog.setMax(100);
                            progressDialog.show();

                            UpdateService.download(data.getData().getDownload(), data.getData().getVersion(), new UpdateService.UpdateCallback() {
                                @Override
                                public void onSuccess() {
                                    progressDialog.dismiss();
                                    // The path is rebuilt here from UpdateService.appPath and the
                                    // version, so version 12 gives appPath/12.apk. It must agree
                                    // with where download saves the file.
                                    File file = new File( UpdateService.appPath + "/" + data.getData().getVersion() + ".apk");
                                    try {
                                        UpdateService.installApk(file, MainHomeActivity.this);
                                    } catch (Exception e) {
                                        // Install errors are only logged, and the user sees
                                        // nothing.
                                        Log.d("获取打开方式错误", e.getLocalizedMessage());
                                    }

                                }

                                @Override
                                public void onProgress(int progress) {
                                    progressDialog.setProgress(progress);
                                }

                                @Override
                                public void onFailure() {
                                    // On failure the dialog closes without any message.
                                    progressDialog.dismiss();
                                }
                            });
                        }

                    }
                }

                @Override
                public void onFail(Exception e) {
                    new TipsDialog.Builder(getActivity())
                            .setIcon(R.drawable.tips_error_ic)
                            .setMessage(R.string.system_error)
                            .setDuration(2000)
                            .show();
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            new TipsDialog.Builder(getActivity())
                    .setIcon(R.drawable.tips_error_ic)
                    .setMessage(R.string.system_error)
                    .setDuration(2000)
                    .show();
        }
    }

    @Override
    public void initView() {
        emptyImageView = findViewById(R.id.empty_img);
        quickCourseButton = findViewById(R.id.quick_course_btn);
        quickCourseText = findViewById(R.id.quick_course_txt);
        normalBackground = getDrawable(R.drawable.left_btn_bg);
        selectedBackground = getDrawable(R.drawable.left_btn_act_bg);
        defaultCourseButton = findViewById(R.id.default_course_button);
        diyCourseButton = findViewById(R.id.diy_course_button);
        examCourseButton = findViewById(R.id.exam_course_button);
        huangheCourseButton = findViewById(R.id.huanghe_course_button);
        zhongkaoCourseButton = findViewById(R.id.zhongkao_course_button);

        shoucangCourseButton = findViewById(R.id.shoucang_course_button);

        scanButton = findViewById(R.id.scan_btn);

        addCourseButton = findViewById(R.id.add_course_btn);
        setOnClickListener(R.id.huanghe_course_button, R.id.zhongkao_course_button, R.id.quick_course_btn, R.id.header_title,
                R.id.exam_course_button, R.id.add_course_btn, R.id.me_btn, R.id.scan_btn,
                R.id.default_course_button, R.id.diy_course_button, R.id.shoucang_course_button);

        // The layout manager is set once here; loadCourses only swaps adapters.
        courseListView = findViewById(R.id.course_list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        courseListView.setLayoutManager(layoutManager);
    }

    /**
     * Handler bound to the thread that builds the activity. It receives device-status messages
     * from DeviceService, which gets this handler in onResume, and the delayed reload messages
     * posted by initData and loadOfflineCourses. Java rejects duplicate case labels, so MSG_ONLINE
     * and MSG_OFFLINE cannot equal 1, 5, 6 or 102.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DeviceService.MSG_ONLINE:
                    // The icon changes only when a device type has been stored; with none stored,
                    // the status message is ignored.
                    int deviceType = preferences.getInt(AppConstants.SET_DEVICE_TYPE_KEY, -1);
                    if (deviceType != -1) {
                        scanButton.setImageResource(R.drawable.device_online);
                    }
                    // The status cases return instead of breaking, so the add button keeps its
                    // current visibility.
                    return;
                case DeviceService.MSG_OFFLINE:
                    deviceType = preferences.getInt(AppConstants.SET_DEVICE_TYPE_KEY, -1);
                    if (deviceType != -1) {
                        scanButton.setImageResource(R.drawable.device_offline);
                    }
                    return;
                // Code 102 sets the online icon without checking the stored device type.
                case 102:
                    scanButton.setImageResource(R.drawable.device_online);
                    return;
                // Reloads and selects the default tab, exactly as a tap on its button does.
                case 1:
                    loadCourses(1);
                    defaultCourseButton.setBackground(selectedBackground);
                    diyCourseButton.setBackground(normalBackground);
                    examCourseButton.setBackground(normalBackground);

                    shoucangCourseButton.setBackground(normalBackground);
                    zhongkaoCourseButton.setBackground(normalBackground);
                    huangheCourseButton.setBackground(normalBackground);

                    defaultCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    huangheCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    examCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    shoucangCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    zhongkaoCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    diyCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

                    break;

                // Same as case 1, but for the zhongkao tab.
                case 6:
                    loadCourses(6);
                    defaultCourseButton.setBackground(normalBackground);
                    zhongkaoCourseButton.setBackground(selectedBackground);
                    diyCourseButton.setBackground(normalBackground);
                    examCourseButton.setBackground(normalBackground);
                    shoucangCourseButton.setBackground(normalBackground);
                    huangheCourseButton.setBackground(normalBackground);

                    defaultCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    huangheCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    examCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    shoucangCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    zhongkaoCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    diyCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    break;
                case 5:
                    // The river tab is the one shown; only its list reloads.
                    loadCourses(5);
                    break;
                default:
                    return;
            }
            // Only cases 1, 5 and 6 reach this line, and none of those tabs offers the add button.
            addCourseButton.setVisibility(View.GONE);
        }
    };

    @SingleClick
    @Override
    public void onClick(View view) {
        // Each tab case gives its own button selectedBackground and bold text, resets the other
        // five, and loads the list for its course type. Only the exam (3) and diy (2) tabs make
        // the add button visible.
        switch (view.getId()) {
            case R.id.scan_btn:
                Intent intent = new Intent(getContext(), ScanActivity.class);
                // Request code 1 tags the scan result.
                startActivityForResult(intent, 1);
                break;
            case R.id.exam_course_button:
                defaultCourseButton.setBackground(normalBackground);
                diyCourseButton.setBackground(normalBackground);
                examCourseButton.setBackground(selectedBackground);
                zhongkaoCourseButton.setBackground(normalBackground);
                shoucangCourseButton.setBackground(normalBackground);
                huangheCourseButton.setBackground(normalBackground);

                defaultCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                shoucangCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                huangheCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                zhongkaoCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                // Loads type 3; for this type openCourseDetail sends the add button to
                // CourseDetailJggActivity.
                loadCourses(3);
                addCourseButton.setVisibility(View.VISIBLE);
                break;

            case R.id.diy_course_button:
                defaultCourseButton.setBackground(normalBackground);
                diyCourseButton.setBackground(selectedBackground);
                zhongkaoCourseButton.setBackground(normalBackground);
                examCourseButton.setBackground(normalBackground);
                shoucangCourseButton.setBackground(normalBackground);
                huangheCourseButton.setBackground(normalBackground);

                defaultCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                examCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                huangheCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                zhongkaoCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                // Loads type 2, the only tab where an empty list shows the empty image instead of
                // the list.
                loadCourses(2);
                addCourseButton.setVisibility(View.VISIBLE);
                break;
            case R.id.shoucang_course_button:
                defaultCourseButton.setBackground(normalBackground);
                diyCourseButton.setBackground(normalBackground);
                examCourseButton.setBackground(normalBackground);
                shoucangCourseButton.setBackground(selectedBackground);
                huangheCourseButton.setBackground(normalBackground);
                zhongkaoCourseButton.setBackground(normalBackground);
                defaultCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                huangheCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                zhongkaoCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                // Loads type 4.
                loadCourses(4);
                addCourseButton.setVisibility(View.GONE);
                break;
            case R.id.default_course_button:
                defaultCourseButton.setBackground(selectedBackground);
                zhongkaoCourseButton.setBackground(normalBackground);
                diyCourseButton.setBackground(normalBackground);
                examCourseButton.setBackground(normalBackground);
                shoucangCourseButton.setBackground(normalBackground);
                huangheCourseButton.setBackground(normalBackground);
                loadCourses(1);
                defaultCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                zhongkaoCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                huangheCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                addCourseButton.setVisibility(View.GONE);
                break;

            case R.id.huanghe_course_button:
                huangheCourseButton.setBackground(selectedBackground);
                zhongkaoCourseButton.setBackground(normalBackground);
                defaultCourseButton.setBackground(normalBackground);
                diyCourseButton.setBackground(normalBackground);
                examCourseButton.setBackground(normalBackground);
                shoucangCourseButton.setBackground(normalBackground);
                // Loads type 5. If nothing of this type is stored, loadCourses downloads courses
                // with level "8".
                loadCourses(5);
                huangheCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                zhongkaoCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                defaultCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                addCourseButton.setVisibility(View.GONE);
                break;
            case R.id.zhongkao_course_button:
                huangheCourseButton.setBackground(normalBackground);
                zhongkaoCourseButton.setBackground(selectedBackground);
                defaultCourseButton.setBackground(normalBackground);
                diyCourseButton.setBackground(normalBackground);
                examCourseButton.setBackground(normalBackground);
                shoucangCourseButton.setBackground(normalBackground);
                // Loads type 6.
                loadCourses(6);
                huangheCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                zhongkaoCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                defaultCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                addCourseButton.setVisibility(View.GONE);
                break;

            case R.id.add_course_btn:
                openCourseDetail();
                break;
            case R.id.quick_course_btn:
                // Read again from preferences, not from the field, so a last course written since
                // the last onResume is picked up.
                quickCourseId = preferences.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
                if (quickCourseId != -1) {
                    String cmd = preferences.getString(AppConstants.LAST_COURSE_CMD_KEY, "");
                    int runway = preferences.getInt(AppConstants.LAST_COURSE_RUNWAY_KEY, -1);
                    int qiuNum = preferences.getInt(AppConstants.LAST_COURSE_QIU_NUM_KEY, -1);
                    int trainTime = preferences.getInt(AppConstants.LAST_COURSE_TRAIN_TIME_KEY, -1);
                    // Missing values default to -1, an empty command and grade 1. They are passed
                    // on unchanged, so DeviceTrainActivity receives these defaults for any key
                    // that was never written.
                    int courseGrade = preferences.getInt(AppConstants.LAST_COURSE_GRADE_KEY, 1);

                    Intent trainIntent = new Intent(getContext(), DeviceTrainActivity.class);
                    trainIntent.putExtra("courseId", quickCourseId);
                    trainIntent.putExtra("runway", runway);
                    trainIntent.putExtra("qiuNum", qiuNum);
                    trainIntent.putExtra("trainTime", trainTime);
                    trainIntent.putExtra("courseCMD", cmd);
                    trainIntent.putExtra("courseGrade", courseGrade);
                    startActivity(trainIntent);
                } else {
                    toast("无效操作");
                }
                break;

            case R.id.me_btn:
                startActivity(new Intent(getContext(), PersonalDataActivity.class));
                break;
            case R.id.header_title:
                // Taps one to four only add to the count. The fifth clears stored courses and
                // parameters, then downloads by the stored device level rather than level "8",
                // whichever tab is showing.
                clickCount++;
                if (clickCount == 5) {
                    CourseDao.clearCoursesAndParams(database);
                    loadOfflineCourses(false);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shows the stored courses of one type in a new adapter and makes that type current. If no
     * jiugongge samples are stored, they are requested and saved in the background, and the list
     * built here does not wait for them. If type 1, 5 or 6 has no stored courses,
     * loadOfflineCourses starts; the empty list still shows now, and the message it posts later
     * reloads the tab.
     */
    private void loadCourses(int type) {
        List<CourseSample> jiugonggeList = CourseDao.queryJiugonggeSamples(database);
        // Nothing records a pending request, so every call repeats it for as long as the query
        // returns an empty list.
        if(jiugonggeList.size() == 0) {
            CourseSampleListApi api = new CourseSampleListApi();
            EasyHttp.post(this).api(api).request(new HttpCallback<HttpListData<CourseSample>>(this) {
                @Override
                public void onSucceed(HttpListData<CourseSample> data) {
                    if (data.getCode() == 200) {
                        List<CourseSample> samples = data.getData().getItems();
                        // A response code other than 200 is ignored without a message.
                        CourseDao.insertSamples(database, samples);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    new TipsDialog.Builder(getActivity())
                            .setIcon(R.drawable.tips_error_ic)
                            .setMessage(R.string.system_error)
                            .setDuration(2000)
                            .show();
                }
            });
        }

        // Set before the query, so any download started below, and its callback, see the new tab.
        courseType = type;
        List<Course> courses = CourseDao.queryCoursesByTypeAndStatus(database, type, courseSubType);
        if (type == 1 && courses.size() == 0) {
            loadOfflineCourses(false);
        }
        if (type == 6 && courses.size() == 0) {
            loadOfflineCourses(false);
        }
        if (type == 5 && courses.size() == 0) {// 黄河课程
            loadOfflineCourses(true);
        }
        // Only the first non-empty list loaded while no course is current chooses one; later tab
        // changes keep that course.
        if(currentCourse.getId() == null && courses.size() > 0) {
            setCurrentCourse(courses.get(0));
        }

        // A new adapter is attached on every call, and the field always points at the one on
        // screen, which is the one setCurrentCourse notifies.
        adapter = new CourseListAdapter(this, courses);
        courseListView.setAdapter(adapter);

        // Only the diy tab shows the empty image; other tabs show an empty list.
        if(courseType == 2 && courses.size() == 0) {
            emptyImageView.setVisibility(View.VISIBLE);
            courseListView.setVisibility(View.GONE);
        } else {
            courseListView.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads courses for a level, saves them, and posts a delayed reload of the current tab if
     * it now has stored courses. For example, on the huanghe tab with nothing stored,
     * loadCourses(5) calls this with true and level "8" is sent. After saving, the type 5 query
     * finds rows, and message 5 reloads the tab 500 ms later; loadCourses then finds courses and
     * does not download again. If no saved course has the current type, only a toast appears and
     * no reload follows.
     */
    private void loadOfflineCourses(boolean isHuanghe) {
        String level;
        if(isHuanghe) {
            level = "8";
        } else {
            // An empty string is the default when no device level is stored, and it is sent
            // unchanged.
            level = preferences.getString(AppConstants.SET_DEVICE_LEVEL_KEY, "");
        }

        CourseOfflineListApi api = new CourseOfflineListApi();
        EasyHttp.post(this).api(api.setType(level)).request(new HttpCallback<HttpListData<Course>>(this) {
            @Override
            public void onSucceed(HttpListData<Course> data) {
                if (data.getCode() == 200) {
                    List<Course> courses = data.getData().getItems();
                    if (courses.size() > 0) {
                        CourseDao.saveCourses(database, courses);
                        // courseType is read here, not when the request started, so a tab change
                        // in between decides which list is checked.
                        List<Course> storedCourses = CourseDao.queryCoursesByTypeAndStatus(database, courseType, courseSubType);
                        if (storedCourses.size() > 0) {
                            if (courseType == 6) {
                                handler.sendEmptyMessageDelayed(6, 500);
                            } else if (courseType == 5) {
                                handler.sendEmptyMessageDelayed(5, 500);
                            } else {
                                handler.sendEmptyMessageDelayed(1, 500);
                            }
                        } else {
                            ToastUtils.show("课程列表为空");
                        }
                    } else {
                        ToastUtils.show("课程列表为空");
                    }
                } else {
                    ToastUtils.show(data.getMessage());
                }
            }

            @Override
            public void onFail(Exception e) {
                // super handles the failure first, and then the exception message is shown as a
                // toast.
                super.onFail(e);
                ToastUtils.show(e.getMessage());
            }
        });
    }

    /**
     * Target of the add button: type 3 opens CourseDetailJggActivity, and any other type opens
     * CourseDetailActivity. No extras are passed.
     */
    private void openCourseDetail() {
        Intent intent;
        if (courseType == 3) {
            intent = new Intent(getContext(), CourseDetailJggActivity.class);
        } else {
            intent = new Intent(getContext(), CourseDetailActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // If TapThrottle allows the action, the task moves to the background, and 300 ms later
        // every activity in ActivityStack is finished and the process ends. Otherwise only the
        // exit hint is shown.
        if (TapThrottle.isActionAllowed()) {
            moveTaskToBack(false);
            postDelayed(() -> {
                ActivityStack.getInstance().finishAllActivities();
                System.exit(0);
            }, 300);
        } else {
            toast(R.string.home_exit_hint);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reload still queued would read the database closed below.
        handler.removeCallbacksAndMessages(null);
        dbHelper.close();
        // deviceService is still null if onResume never found a stored device type.
        if (deviceService != null) deviceService.stopWork();
        Log.d("deviceService", "========finish======");
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (preferences.getInt(AppConstants.SET_DEVICE_TYPE_KEY, -1) != -1) {
            // The handler is passed in so that status changes arrive as MSG_ONLINE or MSG_OFFLINE.
            // The icon is set from isOnline() now, so it is correct before any message arrives.
            deviceService = DeviceService.getInstance(this, handler);
            scanButton.setImageResource(deviceService.isOnline() ? R.drawable.device_online : R.drawable.device_offline);
        }

        SharedPreferences prefs = getSharedPreferences(
                AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        quickCourseName = prefs.getString(AppConstants.LAST_COURSE_NAME_KEY, "");
        quickCourseId = prefs.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
        if (quickCourseId != -1) {
            quickCourseButton.setVisibility(View.VISIBLE);
            quickCourseText.setText(quickCourseName);
        }

        String deviceModel = prefs.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        if (deviceModel.startsWith("黄河")) {
            huangheCourseButton.setVisibility(View.VISIBLE);
        } else {
            huangheCourseButton.setVisibility(View.GONE);
            // With the huanghe tab hidden, a current type of 5 falls back to 1 so the list matches
            // a visible tab. The buttons are not restyled here.
            if(courseType == 5) {
                courseType = 1;
            }
        }
        // On the first resume courseType can still be 0, a type no tab uses, until the delayed
        // message 1 from initData selects the default tab.
        loadCourses(courseType);
    }

}
