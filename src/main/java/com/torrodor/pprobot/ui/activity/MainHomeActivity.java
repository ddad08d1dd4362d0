/*
 * Shows a home screen that lists training courses by category from a local SQLite database, fills
 * empty categories from the server, and shows whether the paired device is online. Category button
 * taps and delayed handler messages both go through getCourseListByType. That method reads the
 * local table, may start a background download through refreshAllCourse, and binds a fresh
 * CourseAdapter. The db connection and the share preferences opened in initData are used by every
 * later step, so initData must run before onResume, clicks or handler messages touch them. The
 * handler is also passed to DeviceService, and its 100–102 cases switch the status icon. A
 * last-used course stored in preferences backs the quick-start button.
 */
package com.torrodor.pprobot.ui.activity;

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
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.Permissions;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.http.api.AppVersionApi;
import com.torrodor.pprobot.http.api.CourseOfflineListApi;
import com.torrodor.pprobot.http.api.CourseSampleListApi;
import com.torrodor.pprobot.http.api.UpdateService;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseAdapter;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.CourseSample;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.http.model.HttpListData;
import com.torrodor.pprobot.manager.ActivityStack;
import com.torrodor.pprobot.other.DataBaseUtils;
import com.torrodor.pprobot.other.DatabaseHelper;
import com.torrodor.pprobot.other.DeviceService;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;

import java.io.File;
import java.util.List;

import app.course.db.AppConstants;
import app.course.db.BuildInfo;
import app.course.db.SpeechUtils;
import app.course.db.TapThrottle;

/**
 * Two pieces of selection state last for the whole activity: lastType holds the category shown and
 * targetCourse holds the chosen course. onResume reloads lastType instead of resetting it, so
 * returning to this screen keeps the same category.
 */
public final class MainHomeActivity extends AppActivity {
    /**
     * Opens the file "ppangPhoneApp.db" at AppConstants.DATABASE_VERSION. It is closed in
     * onDestroy, and db must not be used after that.
     */
    private DatabaseHelper  dbHelper;
    /**
     * This is the writable connection shared by every DataBaseUtils call, including calls made
     * from HTTP callbacks.
     */
    public SQLiteDatabase   db;
    /**
     * Points at the same preferences file that initData and onResume read again through local
     * variables. It supplies the device type, level and model, plus the last-course values used by
     * the quick-start button.
     */
    private SharedPreferences  share;
    private SharedPreferences.Editor  spEditor;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, so these
     * cases run on the UI thread. Codes 1, 5 and 6 are category ids, posted with a 500 ms delay by
     * initData and refreshAllCourse. Codes 100–102 only change the status icon.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 100:
                    // 蓝牙在线状态
                    if(share.getInt(AppConstants.SET_DEVICE_TYPE_KEY, -1)!=-1) {
                        statusImage.setImageResource(R.drawable.device_online);
                    }
                    break;
                case 101:
                    // 蓝牙离线状态
                    if(share.getInt(AppConstants.SET_DEVICE_TYPE_KEY, -1)!=-1) {
                        statusImage.setImageResource(R.drawable.device_offline);
                    }
                    break;
                case 102:
                    statusImage.setImageResource(R.drawable.device_online);
                    break;
                // Besides loading category 1, this case restyles every category button. It is
                // reached without any tap (from initData and refreshAllCourse), so the selected
                // look has to be set here: default is bold with the active background, and the add
                // button is hidden.
                case 1:
                    // 默认分类
                    getCourseListByType(1);
                    defaultCourseBtn.setBackground(leftActiveButtonBg);
                    zhongkaoCourseBtn.setBackground(leftButtonBg);
                    diyCourseBtn.setBackground(leftButtonBg);
                    examCourseBtn.setBackground(leftButtonBg);
                    shoucangCourseBtn.setBackground(leftButtonBg);
                    huangheCourseBtn.setBackground(leftButtonBg);
                    defaultCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    huangheCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    diyCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    examCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    shoucangCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    zhongkaoCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    addCourseBtn.setVisibility(View.GONE);
                    break;
                // Category 6 belongs to zhongkaoCourseBtn, and this case styles that button as
                // selected, the same way case 1 does for the default button.
                case 6:
                    // 分类
                    getCourseListByType(6);
                    defaultCourseBtn.setBackground(leftButtonBg);
                    zhongkaoCourseBtn.setBackground(leftActiveButtonBg);
                    diyCourseBtn.setBackground(leftButtonBg);
                    examCourseBtn.setBackground(leftButtonBg);
                    shoucangCourseBtn.setBackground(leftButtonBg);
                    huangheCourseBtn.setBackground(leftButtonBg);
                    defaultCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    huangheCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    diyCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    examCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    shoucangCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    zhongkaoCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    addCourseBtn.setVisibility(View.GONE);
                    break;
                // Only reloads the list. Button styling is left as it is, so the message is only
                // correct while the huanghe button is already shown as selected.
                case 5:
                    // 黄河分类（按钮已选中）
                    getCourseListByType(5);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * A new adapter replaces this one on every category load. Code that keeps an older reference
     * will update a list that is no longer shown.
     */
    private CourseAdapter   courseListAdapter;
    private RecyclerView    courseListView;
    private TextView        quickTextView;
    private ImageView       statusImage;
    private ImageView       emptyImage;
    private Drawable        leftButtonBg;
    private Drawable        leftActiveButtonBg;
    private AppCompatButton addCourseBtn;
    private TextView        defaultCourseBtn;
    private TextView        zhongkaoCourseBtn;
    private TextView        diyCourseBtn;
    private TextView        examCourseBtn;
    private TextView        huangheCourseBtn;
    private TextView        shoucangCourseBtn;
    private LinearLayout    quickCourseBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.main_home_activity;
    }
    /**
     * Counts header-title taps for the life of the activity. It is never reset and onClick tests
     * for equality, so only the fifth tap acts.
     */
    int headerClick = 0;
    private String  quickCourseName="";
    /**
     * A value of -1 means no last course is stored. The quick-start button then keeps its layout
     * visibility, and a tap only shows a toast.
     */
    private long    quickCourseId =-1L;
    /**
     * Starts as a blank Course. While its id is null, getCourseListByType replaces it with the
     * first course of the first non-empty list.
     */
    private Course targetCourse = new Course();
    /**
     * Holds the category last loaded, using the ids the buttons pass: 1 default, 2 diy, 3 exam, 4
     * shoucang, 5 huanghe, 6 zhongkao. It starts at 0, which matches no button, and a query for
     * type 0 never triggers a server download.
     */
    private int lastType = 0;
    /**
     * Stays 0 in this class. It is the level filter passed to every local course query.
     */
    private int levelType = 0;
    /**
     * Filled by setTargetCourse with the items of the selected course.
     */
    private List<CourseItem> courseItemList;
    /**
     * Assigned in onResume only while a device type is stored, and otherwise stays null. onDestroy
     * checks for null before stopping it.
     */
    private DeviceService  deviceService=null;

    /**
     * Caches the views and both button backgrounds, since every category switch swaps these two
     * drawables. The RecyclerView gets a vertical layout manager here so that any adapter set
     * later can lay out its rows.
     */
    @Override
    protected void initView() {
        emptyImage = findViewById(R.id.empty_img);
        quickCourseBtn = findViewById(R.id.quick_course_btn);
        quickTextView = findViewById(R.id.quick_course_txt);
        leftButtonBg = getDrawable(R.drawable.left_btn_bg);
        leftActiveButtonBg = getDrawable(R.drawable.left_btn_act_bg);
        defaultCourseBtn = findViewById(R.id.default_course_button);
        diyCourseBtn = findViewById(R.id.diy_course_button);
        examCourseBtn = findViewById(R.id.exam_course_button);
        huangheCourseBtn = findViewById(R.id.huanghe_course_button);
        zhongkaoCourseBtn = findViewById(R.id.zhongkao_course_button);
        shoucangCourseBtn = findViewById(R.id.shoucang_course_button);
        statusImage = findViewById(R.id.scan_btn);
        addCourseBtn = findViewById(R.id.add_course_btn);
        // All eleven ids share this activity as their listener. onClick dispatches by view id and
        // is guarded by @SingleClick.
        setOnClickListener(R.id.huanghe_course_button,
                R.id.zhongkao_course_button,
                R.id.quick_course_btn,
                R.id.header_title,
                R.id.exam_course_button,
                R.id.add_course_btn,
                R.id.me_btn,
                R.id.scan_btn,
                R.id.default_course_button,
                R.id.diy_course_button,
                R.id.shoucang_course_button);
        courseListView = findViewById(R.id.course_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseListView.setLayoutManager(layoutManager);
    }

    /**
     * Opens the database and preferences before anything reads them, then restores the huanghe
     * button and the quick-start button from preferences. It schedules the first category load,
     * starts the update check, and asks for permissions if any are missing.
     */
    @Override
    protected void initData() {
        dbHelper = new DatabaseHelper(this, "ppangPhoneApp.db",null, AppConstants.DATABASE_VERSION);
        db = dbHelper.getWritableDatabase();
        // 读取缓存数据
        share = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        spEditor = share.edit();
        // 获取快速训练课程
        SharedPreferences preferences = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // The huanghe category is offered only when the stored device model starts with the
        // literal prefix in this check. Otherwise the button is hidden.
        if(preferences.getString(AppConstants.SET_DEVICE_MODEL_KEY, "").startsWith("黄河")){
            huangheCourseBtn.setVisibility(View.VISIBLE);
        } else {
            huangheCourseBtn.setVisibility(View.GONE);
        }
        quickCourseName = preferences.getString(AppConstants.LAST_COURSE_NAME_KEY, "");
        quickCourseId = preferences.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
        if(quickCourseId!=-1L) {
            quickCourseBtn.setVisibility(View.VISIBLE);
            quickTextView.setText(quickCourseName);
        }
        // Message 1 loads the default category and also styles its button as selected, the same
        // path refreshAllCourse uses after a download.
        handler.sendEmptyMessageDelayed(1, 500L);
        // 检测app更新
        checkUpdate();
        // Uses the application context, which lives longer than this activity, for the SpeechUtils
        // singleton.
        SpeechUtils.getInstance(this.getApplicationContext());
        // The dialog appears only if at least one of the five permissions is not granted. It has
        // no cancel button and ignores taps outside it, so confirming is the only way out, and
        // that calls requestPermission.
        if (!XXPermissions.isGranted(this, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE, Permission.CAMERA, Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION)) {
            new MessageDialog.Builder(getActivity())
                    .setWidth(getActivity().getWindow().getAttributes().width)
                    .setTitle("请允许示例应用获取相机、定位、存储文件权限")
                    .setMessage("需要使用手机相机扫描发球机上的二维码，以获取设备的连接信息； " +
                            "需要获取手机定位权限来使用手机蓝牙通信，实现控制发球机；" +
                            "需要获取手机的存储权限以保存自定义发球课程；")
                    // 确定按钮文本
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(null)
                    .setGravity(Gravity.TOP)
                    .setCanceledOnTouchOutside(false)
                    .setListener(new MessageDialog.DialogListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            requestPermission();
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks the server for the latest version of the given app name. If it is newer than the
     * installed build, the APK is downloaded with a progress dialog and installation starts once
     * the download finishes.
     */
    private void checkUpdate(){
        try {
            // The dialog is created before the request is sent but is shown only when a newer
            // version is reported.
            ProgressDialog dialog = new ProgressDialog(MainHomeActivity.this);
            EasyHttp.post(this)
                    .api(new AppVersionApi().setAppName("phoneYypingpang"))
                    .request(new HttpCallback<HttpData<AppVersionApi.Bean>>(this) {
                        @Override
                        public void onSucceed(HttpData<AppVersionApi.Bean> data) {
                            // An update needs code 200, a non-null version, and a version greater
                            // than BuildInfo.getVersionCode(). For example, a server version of 12
                            // against an installed 11 downloads; 11 against 11 does nothing.
                            if (data.getCode() == 200 && data.getData().getVersion() != null &&
                                    data.getData().getVersion() > BuildInfo.getVersionCode()) {
                                // 需要下载安装
                                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置风格为水平进度条
                                dialog.setCanceledOnTouchOutside(false); //设置弹出框以外的区域禁止消失禁止取消
                                dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
                                dialog.setTitle("正在下载更新");
                                dialog.setMessage("请稍后...");
                                dialog.setProgress(0);
                                dialog.setMax(100);// 设置进度条的最大值
                                dialog.show();
                                // Download progress is passed straight to setProgress, so it is
                                // expected on the 0–100 scale set by setMax(100).
                                UpdateService.download(data.getData().getDownload(), data.getData().getVersion(), new UpdateService.UpdateCallback() {

                                    @Override
                                    public void onSuccess() {
                                        dialog.dismiss();
                                        // The file path is rebuilt from the version: version 12
                                        // gives UpdateService.appPath + "/12.apk". This relies on
                                        // the download having been saved under that name.
                                        File file = new File(UpdateService.appPath+"/"+data.getData().getVersion()+".apk");
                                        try {
                                            UpdateService.installApk(file, MainHomeActivity.this);
                                        } catch (Exception e) {
                                            // If starting the installer fails, the error is logged
                                            // and the user gets a toast; the downloaded file is
                                            // kept.
                                            Log.d("获取打开方式错误", String.valueOf(e));
                                            ToastUtils.show(R.string.system_error);
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        dialog.setProgress(progress);
                                    }

                                    @Override
                                    public void onFailure() {
                                        // A failed download only closes the dialog, without any
                                        // message; the next check runs on the next initData.
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            // A failed version check shows a two-second error tip and is not
                            // retried.
                            new TipsDialog.Builder(getActivity())
                                    .setIcon(R.drawable.tips_error_ic)
                                    .setMessage(R.string.system_error)
                                    .setDuration(2000)
                                    .show();
                        }
                    });
        } catch (Exception e){
            // Only catches exceptions thrown while the request is built and sent on this thread.
            // Network errors arrive later through onFail.
            e.printStackTrace();
            new TipsDialog.Builder(getActivity())
                    .setIcon(R.drawable.tips_error_ic)
                    .setMessage(R.string.system_error)
                    .setDuration(2000)
                    .show();
        }
    }

    /**
     * Downloads a course list, stores it locally, and re-posts the message for the current
     * category. When refreshAll is true the request sends type "8"; otherwise it sends the device
     * level stored in preferences.
     */
    private void refreshAllCourse(boolean refreshAll){
        String deviceLevel = share.getString(AppConstants.SET_DEVICE_LEVEL_KEY, "");
        String level = "";
        if(refreshAll){
            level = "8";
        } else {
            level=deviceLevel;
        }
        EasyHttp.post(this)
                .api(new CourseOfflineListApi()
                        .setType(level))
                .request(new HttpCallback<HttpListData<Course>>(this) {
                    @Override
                    public void onSucceed(HttpListData<Course> data) {
                        // Each failure stops with a toast: a non-200 code shows the server
                        // message, and an empty item list shows the empty-list text.
                        if(data.getCode() == 200) {
                            List<Course> courses = data.getData().getItems();
                            if (courses.size() > 0) {
                                // The insert has to come before the query that follows it, so that
                                // query sees the new rows.
                                DataBaseUtils.insertCourseList(db, courses);
                                // The query uses lastType as it is when the response arrives. If
                                // the user switched categories while waiting, that is the category
                                // checked.
                                List<Course> courseList = DataBaseUtils.selectCourseByTypeAndLevel(db, lastType, levelType);
                                if (courseList.size() > 0) {
                                    // Maps categories to messages: 6 posts 6, 5 posts 5, and
                                    // anything else posts 1. A header reset while showing diy,
                                    // exam or shoucang therefore switches the screen to the
                                    // default category. Example: lastType 5 is empty, so
                                    // refreshAllCourse(true) sends "8" and inserts the rows. The
                                    // type-5 query now finds rows, message 5 arrives 500 ms later,
                                    // and getCourseListByType(5) no longer needs a download.
                                    if (lastType == 6) {
                                        handler.sendEmptyMessageDelayed(6, 500L);
                                    } else if (lastType == 5) {
                                        handler.sendEmptyMessageDelayed(5, 500L);
                                    } else {
                                        handler.sendEmptyMessageDelayed(1, 500L);
                                    }
                                } else {
                                    // When the server returned courses but none match the current
                                    // category, this stops with a toast instead of posting a
                                    // message. That avoids a new load that would download again.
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
                        // Calls the base callback first, then shows the exception message.
                        super.onFail(e);
                        ToastUtils.show(e.getMessage());
                    }
                });
    }

    /**
     * Loads one category from the local database into a new adapter, first making sure the base
     * sample data and the category's courses have been downloaded at least once.
     */
    private void getCourseListByType(int type) {
        // 判断基础数据是否已同步，没有则同步
        List<CourseSample> jiugonggeSamples= DataBaseUtils.getAllJiugonggeItem(db);
        if(jiugonggeSamples.size() == 0) {
            EasyHttp.post(this)
                    .api(new CourseSampleListApi())
                    .request(new HttpCallback<HttpListData<CourseSample>>(this) {
                        @Override
                        public void onSucceed(HttpListData<CourseSample> data) {
                            if(data.getCode() == 200) {
                                List<CourseSample> samples = data.getData().getItems();
                                DataBaseUtils.insertAllJiugonggeItem(db, samples);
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
        // lastType is set before any download starts, so the refreshAllCourse callback re-checks
        // this category.
        lastType = type;
        List<Course> courseList= DataBaseUtils.selectCourseByTypeAndLevel(db, type, levelType);
        // Only types 1 and 6 (device level) and type 5 (level "8") download when empty. Types 2,
        // 3, 4 and 0 just show whatever the table holds.
        if(type == 1 && courseList.size()==0){
            refreshAllCourse(false);
        }
        if(type == 6 && courseList.size()==0){
            refreshAllCourse(false);
        }
        if(type == 5 && courseList.size()==0){
            refreshAllCourse(true);
        }
        // The first non-empty list loaded becomes the default selection. Later loads leave an
        // existing selection alone.
        if(targetCourse.getId() == null && courseList.size()>0){
            setTargetCourse(courseList.get(0));
        }

        courseListAdapter = new CourseAdapter(this,courseList);
        courseListView.setAdapter(courseListAdapter);
        // The empty image is used only for type 2 with no courses. Every other type shows the list
        // view even when it is empty.
        if(lastType!=2) {
            courseListView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        } else {
            if(courseList.size()==0) {
                emptyImage.setVisibility(View.VISIBLE);
                courseListView.setVisibility(View.GONE);
            } else {
                courseListView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the selected course and loads its items by id. It then asks the current adapter, if
     * one has been created, to redraw its rows.
     */
    public void setTargetCourse(Course courseItem){
        this.targetCourse = courseItem;
        courseItemList = DataBaseUtils.selectItemsByCourseId(db, courseItem.getId());
        if(courseListAdapter!=null)
            courseListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the blank initial Course until a non-empty list has been loaded or setTargetCourse
     * has been called.
     */
    public Course getTargetCourse(){
        return this.targetCourse;
    }

    /**
     * Handles every listener registered in initView, dispatching by view id.
     */
    @Override
    @SingleClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_btn:
                Intent intent = new Intent(getContext(), PersonalDataActivity.class);
                startActivity(intent);
                break;
            case R.id.scan_btn:
                // Request code 1 tags the result returned from ScanActivity.
                int VIEW_RESULT = 1;
                Intent scanIntent = new Intent(getContext(), ScanActivity.class);
                startActivityForResult(scanIntent, VIEW_RESULT);
                break;
            case R.id.quick_course_btn:
                // The id is read again from preferences at tap time instead of using the cached
                // field. Missing values fall back to -1 for runway, qiuNum and trainTime, grade 1,
                // and an empty command.
                quickCourseId = share.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
                if(quickCourseId!=-1L) {
                    String courseCMD = share.getString(AppConstants.LAST_COURSE_CMD_KEY, "");
                    int runDir = share.getInt(AppConstants.LAST_COURSE_RUNWAY_KEY, -1);
                    int qiuNum = share.getInt(AppConstants.LAST_COURSE_QIU_NUM_KEY, -1);
                    int trainTime = share.getInt(AppConstants.LAST_COURSE_TRAIN_TIME_KEY, -1);
                    int grade = share.getInt(AppConstants.LAST_COURSE_GRADE_KEY, 1);
                    Intent trainIntent = new Intent(getContext(), DeviceTrainActivity.class);
                    trainIntent.putExtra("courseId", quickCourseId);
                    trainIntent.putExtra("runway", runDir);
                    trainIntent.putExtra("qiuNum", qiuNum);
                    trainIntent.putExtra("trainTime", trainTime);
                    trainIntent.putExtra("courseCMD", courseCMD);
                    trainIntent.putExtra("courseGrade", grade);
                    startActivity(trainIntent);
                } else {
                    toast("无效操作");
                }
                break;
            // Each category case swaps the two backgrounds, loads its id through
            // getCourseListByType, and bolds its own button. The add button is shown only for
            // types 2 and 3.
            case R.id.default_course_button:
                defaultCourseBtn.setBackground(leftActiveButtonBg);
                zhongkaoCourseBtn.setBackground(leftButtonBg);
                diyCourseBtn.setBackground(leftButtonBg);
                examCourseBtn.setBackground(leftButtonBg);
                shoucangCourseBtn.setBackground(leftButtonBg);
                huangheCourseBtn.setBackground(leftButtonBg);
                getCourseListByType(1);
                defaultCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                zhongkaoCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                huangheCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                addCourseBtn.setVisibility(View.GONE);
                break;
            case R.id.diy_course_button:
                defaultCourseBtn.setBackground(leftButtonBg);
                zhongkaoCourseBtn.setBackground(leftButtonBg);
                diyCourseBtn.setBackground(leftActiveButtonBg);
                examCourseBtn.setBackground(leftButtonBg);
                shoucangCourseBtn.setBackground(leftButtonBg);
                huangheCourseBtn.setBackground(leftButtonBg);
                // With type 2 selected, openAddWin opens CourseDetailActivity.
                getCourseListByType(2);
                defaultCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                zhongkaoCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                examCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                addCourseBtn.setVisibility(View.VISIBLE);
                huangheCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                break;
            case R.id.exam_course_button:
                defaultCourseBtn.setBackground(leftButtonBg);
                zhongkaoCourseBtn.setBackground(leftButtonBg);
                diyCourseBtn.setBackground(leftButtonBg);
                examCourseBtn.setBackground(leftActiveButtonBg);
                shoucangCourseBtn.setBackground(leftButtonBg);
                huangheCourseBtn.setBackground(leftButtonBg);
                // With type 3 selected, openAddWin opens CourseDetailJggActivity instead.
                getCourseListByType(3);
                defaultCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                zhongkaoCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                shoucangCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                addCourseBtn.setVisibility(View.VISIBLE);
                huangheCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                break;
            case R.id.huanghe_course_button:
                huangheCourseBtn.setBackground(leftActiveButtonBg);
                zhongkaoCourseBtn.setBackground(leftButtonBg);
                defaultCourseBtn.setBackground(leftButtonBg);
                diyCourseBtn.setBackground(leftButtonBg);
                examCourseBtn.setBackground(leftButtonBg);
                shoucangCourseBtn.setBackground(leftButtonBg);
                getCourseListByType(5);
                huangheCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                zhongkaoCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                defaultCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                addCourseBtn.setVisibility(View.GONE);
                break;
            case R.id.zhongkao_course_button:
                huangheCourseBtn.setBackground(leftButtonBg);
                zhongkaoCourseBtn.setBackground(leftActiveButtonBg);
                defaultCourseBtn.setBackground(leftButtonBg);
                diyCourseBtn.setBackground(leftButtonBg);
                examCourseBtn.setBackground(leftButtonBg);
                shoucangCourseBtn.setBackground(leftButtonBg);
                getCourseListByType(6);
                huangheCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                zhongkaoCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                defaultCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                addCourseBtn.setVisibility(View.GONE);
                break;
            case R.id.shoucang_course_button:
                defaultCourseBtn.setBackground(leftButtonBg);
                zhongkaoCourseBtn.setBackground(leftButtonBg);
                diyCourseBtn.setBackground(leftButtonBg);
                examCourseBtn.setBackground(leftButtonBg);
                shoucangCourseBtn.setBackground(leftActiveButtonBg);
                huangheCourseBtn.setBackground(leftButtonBg);
                getCourseListByType(4);
                defaultCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                zhongkaoCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                diyCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                examCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                shoucangCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                huangheCourseBtn.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                addCourseBtn.setVisibility(View.GONE);
                break;
            case R.id.header_title:
                headerClick++;
                if(headerClick==5) {
                    // 恢复出厂
                    DataBaseUtils.deleteAllCourse(db);
                    refreshAllCourse(false);
                }
                break;
            case R.id.add_course_btn:
                openAddWin();
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Runs the base teardown, drops queued handler messages, closes the database, and stops the
     * device service if one was obtained.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reload still queued would read the database closed below.
        handler.removeCallbacksAndMessages(null);
        dbHelper.close();
        if (deviceService != null) {
            deviceService.stopWork();
        }
        Log.d("deviceService", "========finish======");
    }

    /**
     * Runs each time the screen returns. It refreshes the status icon from the device service when
     * a device is bound, refreshes the quick-start button and the huanghe button, then reloads the
     * current category from the database.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 已绑定设备时获取设备服务
        if(share.getInt(AppConstants.SET_DEVICE_TYPE_KEY, -1)!=-1) {
            deviceService = DeviceService.getInstance(this, handler);
            // 状态显示
            if(deviceService.isOnline()){
                statusImage.setImageResource(R.drawable.device_online);
            } else {
                statusImage.setImageResource(R.drawable.device_offline);
            }
        }
        SharedPreferences preferences = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        quickCourseName = preferences.getString(AppConstants.LAST_COURSE_NAME_KEY, "");
        quickCourseId = preferences.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
        if(quickCourseId!=-1L) {
            quickCourseBtn.setVisibility(View.VISIBLE);
            quickTextView.setText(quickCourseName);
        }
        if(preferences.getString(AppConstants.SET_DEVICE_MODEL_KEY, "").startsWith("黄河")){
            huangheCourseBtn.setVisibility(View.VISIBLE);
        } else {
            huangheCourseBtn.setVisibility(View.GONE);
            // If the huanghe button becomes hidden while its category is current, the load falls
            // back to category 1. Button styling is not changed here.
            if(lastType == 5) {
                lastType = 1;
            }
        }
        getCourseListByType(lastType);
    }

    /**
     * Exits the whole app, not just this screen, unless TapThrottle refuses the action, in which
     * case only a hint is shown.
     */
    @Override
    public void onBackPressed() {
        if (!TapThrottle.isActionAllowed()) {
            toast(R.string.home_exit_hint);
            return;
        }
        // 将任务移到后台
        moveTaskToBack(false);
        postDelayed(() -> {
            // 销毁掉所有的界面
            ActivityStack.getInstance().finishAllActivities();
            // 销毁进程
            System.exit(0);
        }, 300);
    }
    /**
     * Chooses the editor for a new course from the current category: type 3 opens
     * CourseDetailJggActivity, and every other type opens CourseDetailActivity.
     */
    private void openAddWin(){
        if(lastType == 3) {
            Intent intent = new Intent(getContext(), CourseDetailJggActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), CourseDetailActivity.class);
            startActivity(intent);
        }
    }
    // 权限申请由切面完成
    @Permissions({Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE,
            Permission.CAMERA,Permission.ACCESS_FINE_LOCATION,Permission.ACCESS_COARSE_LOCATION})
    private void requestPermission() {

    }
}
