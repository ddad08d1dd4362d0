/*
 * Shows a course-selection screen with three course-type tabs, a nine-cell position grid and a
 * shortcut to the last trained course, backed by a local SQLite database and a session
 * SharedPreferences file. initData opens the database and schedules message 1 on uiHandler, which
 * selects the standard tab and loads type 1 courses. Tab clicks load their own type and post
 * message 0 to mark one grid cell. When the local query for type 1 comes back empty,
 * requestOfflineCourses fetches courses over HTTP, saves them and reposts message 1 so the list is
 * read again. Messages 100 to 102 switch the title bar's device-connection icon and text.
 */
package app.home.advahome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.TitleBarFragment;
import com.torrodor.pprobot.http.api.CourseOfflineListApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.HttpListData;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.ui.activity.CourseDetailActivity;
import com.torrodor.pprobot.ui.activity.CourseDetailJggActivity;
import com.torrodor.pprobot.ui.activity.CourseQuickActivity;
import com.torrodor.pprobot.ui.activity.DeviceTrainActivity;
import com.torrodor.pprobot.ui.activity.HomeActivity;

import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.AppConstants;
import app.course.db.CourseDao;
import app.course.db.SpeechUtils;
import app.ui.adapter.CourseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选课 Fragment
 */
public final class MiniHomeFragment extends TitleBarFragment<HomeActivity> {

    /**
     * Handler given by the host through the one-argument constructor; onLeftClick sends it message
     * 3000 when no device is connected. The no-argument constructor leaves it unset.
     */
    private Handler parentHandler;
    private TextView quickCourseText;
    private LinearLayout quickCourseButton;
    private TextView standardCourseButton;
    private TextView jinwangCourseButton;
    private TextView coachCourseButton;
    /**
     * The tab buttons swap these two: the chosen tab gets selectedBackground and the other two get
     * normalBackground.
     */
    private Drawable normalBackground;
    private Drawable selectedBackground;
    private SharedPreferences preferences;
    private ImageView emptyImage;
    private DatabaseHelper dbHelper;
    /**
     * Opened in initData and used by every course query in this class; onDestroyView closes its
     * helper.
     */
    public SQLiteDatabase database;
    private BluetoothDiscoveryService discoveryService;
    /**
     * Grid cell ids in display order, so index i is the cell labelled i+1 by message 0.
     */
    private int[] posButtonIds = new int[]{R.id.device_pos_btn1, R.id.device_pos_btn2, R.id.device_pos_btn3,
            R.id.device_pos_btn4,R.id.device_pos_btn5,R.id.device_pos_btn6,R.id.device_pos_btn7,R.id.device_pos_btn8,R.id.device_pos_btn9};
    /**
     * Built in initView around the device drawable with its pivot at the centre; message 0 puts it
     * on the marked cell.
     */
    private RotateDrawable deviceIcon;
    /**
     * Set by message 100, cleared by message 101, and read by onLeftClick to choose between a
     * toast and asking the host to connect.
     */
    private boolean deviceConnected = false;
    private RecyclerView courseListView;
    private List<CourseItem> courseItems;
    private CourseListAdapter courseAdapter;
    /**
     * 消息处理
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // obj carries a 1-based cell number; a value outside 1 to 9 leaves every cell
                    // showing its number.
                    int position = (int) msg.obj;
                    // Each pass resets all nine cells before marking one, so an earlier mark is
                    // cleared. Example: obj 5 gives light backgrounds at indexes 0, 2, 4, 6, 8 and
                    // dark at 1, 3, 5, 7, labels 1 to 9, then index 4 loses its label and shows
                    // deviceIcon.
                    for (int i=0;i<9;i++) {
                        if (i % 2 == 0) {
                            findViewById(posButtonIds[i])
                                    .setBackground(getDrawable(R.drawable.pos_item_bg_light));
                        } else {
                            findViewById(posButtonIds[i])
                                    .setBackground(getDrawable(R.drawable.pos_item_bg_dark));
                        }
                        ((Button)findViewById(posButtonIds[i]))
                                .setText((i+1)+"");
                        if (i == position - 1) {
                            ((Button)findViewById(posButtonIds[i]))
                                    .setText("");
                            findViewById(posButtonIds[i])
                                    .setBackground(deviceIcon);
                        }
                    }
                    break;
                // Same styling as the standard tab in onClick, then a type 1 load; this is the
                // path taken by the delayed message from initData and by a successful download.
                case 1:
                    standardCourseButton
                            .setBackground(selectedBackground);
                    coachCourseButton
                            .setBackground(normalBackground);
                    jinwangCourseButton
                            .setBackground(normalBackground);
                    standardCourseButton
                            .setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    coachCourseButton
                            .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    jinwangCourseButton
                            .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    loadCourseList(1);
                    break;
                // Marks the device connected, so onLeftClick shows a toast instead of messaging
                // the host.
                case 100:
                    deviceConnected = true;
                    getTitleBar().setLeftIcon(R.drawable.qrcode_quickly_wait);
                    break;
                case 101:
                    deviceConnected = false;
                    getTitleBar().setLeftIcon(R.drawable.qrcode_quickly);
                    getTitleBar().setLeftTitle(getString(R.string.device_lost));
                    break;
                case 102:
                    getTitleBar().setLeftIcon(R.drawable.qrcode_quickly_ok);
                    getTitleBar().setLeftTitle(getString(R.string.device_connected));
                    break;
                default:
                    break;
            }
        }
    };

    public int selectedMode = 0;
    private String courseName = "";
    /**
     * -1 is the marker for no stored last course, used by getTrainedFlag and the quick-course
     * click.
     */
    private long courseId = -1L;
    private Course course = new Course();
    private int pendingType = 0;

    public static MiniHomeFragment newInstance(Handler handler) {
        return new MiniHomeFragment(handler);
    }

    public MiniHomeFragment(Handler handler) {
        this.parentHandler = handler;
    }

    /**
     * Android recreates a restored fragment with this one; the host's pager then drops it for the page it adds.
     */
    public MiniHomeFragment() {
    }

    public void setDiscoveryService(BluetoothDiscoveryService discoveryService) {
        this.discoveryService = discoveryService;
    }

    /**
     * The item query uses the database opened in initData, so this must not be called before
     * then. courseAdapter stays null until the first list load creates one.
     */
    public void setCourse(Course course) {
        this.course = course;
        // Items are read for the new course's id from the database opened in initData; an existing
        // adapter is notified afterwards.
        this.courseItems = CourseDao.queryCourseItems(database, course.getId());
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        }
    }

    public Course getCourse() {
        return course;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mini_home_fragment;
    }

    @Override
    public void initData() {
        // A new helper is made on every initData, pairing with the close in onDestroyView.
        dbHelper = new DatabaseHelper(getAttachActivity(), "ppangPhoneApp.db", null,
                AppConstants.DATABASE_VERSION);
        database = dbHelper.getWritableDatabase();
        preferences = getAttachActivity().getSharedPreferences( AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // getTrainedFlag touches views looked up in initView, so those must already be found when
        // this runs.
        getTrainedFlag();
        // 加载标准课列表
        this.uiHandler.sendEmptyMessageDelayed(1, 500);
        // Called for its side effect; the returned instance is not kept.
        SpeechUtils.getInstance(getApplication());
    }

    @Override
    public void initView() {
        emptyImage = findViewById ( R.id.empty_img );
        quickCourseButton = findViewById ( R.id.quick_course_btn );
        quickCourseText = findViewById ( R.id.quick_course_txt );
        normalBackground = getDrawable ( R.drawable.left_btn_bg );
        selectedBackground = getDrawable ( R.drawable.left_btn_act_bg );
        standardCourseButton = findViewById ( R.id.biaozhun_course_button );
        jinwangCourseButton = findViewById ( R.id.jinwang_course_button );
        coachCourseButton = findViewById ( R.id.jiaolianwei_course_button );
        // These four ids are routed to onClick, which switches on the clicked view's id.
        setOnClickListener ( R.id.biaozhun_course_button, R.id.jinwang_course_button, R.id.quick_course_btn,
                R.id.jiaolianwei_course_button );
        courseListView = findViewById(R.id.course_list_view);
        // A vertical layout manager must be set before loadCourseList attaches an adapter, or the
        // list shows nothing.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseListView.setLayoutManager(layoutManager);

        Drawable drawable = getDrawable(R.drawable.table_device_icon);
        deviceIcon = new RotateDrawable();
        deviceIcon.setDrawable(drawable);
        deviceIcon.setPivotX(0.5f);
        deviceIcon.setPivotY(0.5f);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reload still queued would run without an activity.
        uiHandler.removeCallbacksAndMessages(null);
        Log.d("deviceService", "========finish======");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initData opens the helper again when the view is made again.
        dbHelper.close();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        int deviceType = preferences.getInt( AppConstants.SET_DEVICE_TYPE_KEY, -1 );
        getTrainedFlag();
        // Passes the current courseType; loadCourseList returns at once when the requested type
        // equals courseType.
        loadCourseList ( courseType );
    }

    /**
     * Reads the last course's name and id from the session preferences into the fields. It makes
     * the quick-course button visible when an id is stored, but does not hide it again when the id
     * is -1.
     */
    private void getTrainedFlag() {
        SharedPreferences sharedPref = getAttachActivity().getSharedPreferences( AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        courseName = sharedPref.getString ( AppConstants.LAST_COURSE_NAME_KEY, "" );
        courseId = sharedPref.getLong ( AppConstants.LAST_COURSE_ID_KEY, -1L );
        // 快捷标签
        if ( courseId != -1L ) {
            quickCourseButton.setVisibility ( View.VISIBLE );
            quickCourseText.setText ( courseName );
        }
        String deviceModelCode = sharedPref.getString ( AppConstants.SET_DEVICE_MODEL_KEY, "" );
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        // Each tab pairs a course type with a grid cell: standard loads type 1 and marks cell 2,
        // coach loads type 2 and marks cell 5, jinwang loads type 3 and marks cell 8.
        switch (v.getId()) {
            case R.id.biaozhun_course_button:
                standardCourseButton
                        .setBackground(selectedBackground);
                coachCourseButton
                        .setBackground(normalBackground);
                jinwangCourseButton
                        .setBackground(normalBackground);
                loadCourseList(1);
                standardCourseButton
                        .setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                coachCourseButton
                        .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                jinwangCourseButton
                        .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                // Goes through message 0 on uiHandler, so the grid is redrawn on a later handler
                // turn, after this click returns.
                Message standardMessage = new Message();
                standardMessage.what = 0;
                standardMessage.obj = 2;
                uiHandler.sendMessage(standardMessage);
                break;
            case R.id.jinwang_course_button:
                standardCourseButton
                        .setBackground(normalBackground);
                coachCourseButton
                        .setBackground(normalBackground);
                jinwangCourseButton
                        .setBackground(selectedBackground);
                loadCourseList(3);
                standardCourseButton
                        .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                coachCourseButton
                        .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                jinwangCourseButton
                        .setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                Message jinwangMessage = new Message();
                jinwangMessage.what = 0;
                jinwangMessage.obj = 8;
                uiHandler.sendMessage(jinwangMessage);
                break;
            case R.id.quick_course_btn:
                // The id is read again from preferences at click time; -1 means nothing was stored
                // and only a toast is shown.
                courseId = preferences.getLong(AppConstants.LAST_COURSE_ID_KEY,-1L);
                if (courseId != -1L) {
                    String courseCMD = preferences.getString(AppConstants.LAST_COURSE_CMD_KEY, "");
                    int runway = preferences.getInt(AppConstants.LAST_COURSE_RUNWAY_KEY,-1);
                    int qiuNum = preferences.getInt(AppConstants.LAST_COURSE_QIU_NUM_KEY,-1);
                    int trainTime = preferences.getInt ( AppConstants.LAST_COURSE_TRAIN_TIME_KEY,-1 );
                    // The other values default to -1 when missing, except the grade, which
                    // defaults to 1.
                    int courseGrade = preferences.getInt ( AppConstants.LAST_COURSE_GRADE_KEY,1 );

                    // All six stored values go to DeviceTrainActivity as extras under these keys.
                    Intent intent = new Intent(getContext(),DeviceTrainActivity.class);
                    intent.putExtra("courseId",courseId);
                    intent.putExtra("runway",runway);
                    intent.putExtra("qiuNum",qiuNum);
                    intent.putExtra("trainTime",trainTime);
                    intent.putExtra("courseCMD",courseCMD);
                    intent.putExtra("courseGrade",courseGrade);
                    startActivity(intent);
                } else {
                    toast ("无效操作");
                }

                break;
            case R.id.jiaolianwei_course_button:
                coachCourseButton
                        .setBackground(selectedBackground);
                standardCourseButton
                        .setBackground(normalBackground);
                jinwangCourseButton
                        .setBackground(normalBackground);
                loadCourseList(2);
                coachCourseButton
                        .setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                standardCourseButton
                        .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                jinwangCourseButton
                        .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                Message coachMessage = new Message();
                coachMessage.what = 0;
                coachMessage.obj = 5;
                uiHandler.sendMessage(coachMessage);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftClick(View view) {
        // Only asks the host for a connection when none is up; otherwise it just reports the
        // device as connected.
        if(deviceConnected){
            ToastUtils.show ("发球机器人已连接");
        } else {
            parentHandler.sendEmptyMessage(3000);
        }
    }

    @Override
    public void onRightClick(View view) {
        // Opens the quick course screen with goDiyCourse set to false.
        Intent intent = new Intent(getContext(),CourseQuickActivity.class);
        intent.putExtra("goDiyCourse",false);
        startActivity(intent);
    }

    /**
     * Compared in loadCourseList for its early return and read by openCourseDetail to pick the
     * detail screen; it starts at 0.
     */
    private int courseType = 0;

    /**
     * 按课程类型加载课程列表
     */
    private void loadCourseList(int type){
        // A repeat request for the type equal to courseType skips the query and keeps the current
        // adapter.
        if(courseType == type){
            return;
        }
        // Reads the courses stored for this type from the local database.
        List<Course> courseList = CourseDao.queryVoliCoursesByRange(database, type);
        Log.d("extraNum==","===" + courseList.size());
        if ( courseList.size() > 0 ) {
            // A new adapter is made on every load rather than refilling the old one.
            courseAdapter = new CourseListAdapter(getAttachActivity(), courseList);
            courseListView.setAdapter(courseAdapter);
        } else {
            // An empty adapter still replaces the old one, so the list shows nothing instead of
            // the previous type's courses.
            courseAdapter = new CourseListAdapter(getAttachActivity(), new ArrayList<Course>());
            courseListView.setAdapter(courseAdapter);
            if (type == 1) {
                // 标准课程，联网更新
                requestOfflineCourses();
            }
        }
    }

    private void openCourseDetail() {
        // Type 3 opens CourseDetailJggActivity; any other value, 0 included, opens
        // CourseDetailActivity.
        startActivity(courseType == 3 ? new Intent(getContext(), CourseDetailJggActivity.class)
                : new Intent(getContext(), CourseDetailActivity.class));
    }

    private void requestOfflineCourses() {
        // Asks for the courses of type "50", the type the voli course table is queried with.
        EasyHttp.post(getAttachActivity())
                .api(new CourseOfflineListApi().setType("50"))
                .request( new HttpCallback<HttpListData<Course>>(this) {
                    @Override
                    public void onSucceed(HttpListData<Course> result) {
                        // Any code other than 200 shows the server's message and changes nothing
                        // locally.
                        if (result.getCode() == 200) {
                            List<Course> courses = result.getData().getItems();
                            // An empty item list skips the save and falls through to the
                            // empty-list toast.
                            if(courses.size() > 0) {
                                CourseDao.saveVoliCourses(database, courses);
                                // Re-reads the standard range after saving. The list is refreshed
                                // only if that range has a row; otherwise the reload would ask again.
                                List<Course> saveCourses = CourseDao.queryVoliCoursesByRange(database, 1);
                                if(saveCourses.size() > 0){
                                    // The 500 ms delay matches the delay used in initData.
                                    uiHandler.sendEmptyMessageDelayed(1, 500);
                                    return;
                                }
                            }
                            // Reached when the server returned no items or when none of the saved
                            // rows fall in the standard range.
                            ToastUtils.show ("课程列表为空");
                        } else {
                            ToastUtils.show (result.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The parent callback runs first, then the exception's message is shown as
                        // a toast; the list stays empty.
                        super.onFail(e);
                        ToastUtils.show (e.getMessage());
                    }
                });
    }


}
