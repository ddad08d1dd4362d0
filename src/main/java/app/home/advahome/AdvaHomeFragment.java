/*
 * Shows the training-course home page, which lists courses stored in a local SQLite database and
 * splits them across three tabs by how many items each course has. Message 1 on uiHandler reloads
 * the list from the database, and messages 100 to 102 update the title bar's connection icon and
 * text. When the database has no courses for the current type and mode, the course list and the
 * position data are requested from the server. The saved courses are then reloaded through a
 * delayed message 1. A quick button restarts the last course using values kept in
 * SharedPreferences.
 */
package app.home.advahome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.torrodor.pprobot.http.api.CoursePosListApi;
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
import app.course.db.PositionClassifier;
import app.course.db.SpeechUtils;
import app.ui.adapter.TabAdapter;
import app.ui.adapter.TrainCourseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives tab clicks from trainTabAdapter, which registers this fragment as its listener in
 * initView.
 */
public final class AdvaHomeFragment extends TitleBarFragment<HomeActivity> implements TabAdapter.OnTabSelectListener {


    /**
     * Holds every course for the current type and mode; it is replaced on each load, and
     * filteredCourses is refilled from it.
     */
    private ArrayList<Course> allCourses;
    private DatabaseHelper dbHelper;
    private SharedPreferences prefs;
    private LinearLayout quickCourseButton;
    private TextView quickCourseText;

    private RecyclerView trainTabList;
    private TabAdapter trainTabAdapter;

    private List<CourseItem> courseItems;
    private RecyclerView courseListView;
    /**
     * Is the same list instance held by courseListAdapter, so filterCoursesByType can clear and
     * refill it in place and then notify; only loadCoursesByType replaces it, together with a new
     * adapter.
     */
    private List<Course> filteredCourses;

    /**
     * Is a writable handle opened in initData; it is used by the loads and by both network
     * callbacks.
     */
    public SQLiteDatabase database;
    private BluetoothDiscoveryService bluetoothService;
    private TrainCourseAdapter courseListAdapter;

    /**
     * Is set by messages 100 and 101 and read by onLeftClick to choose between a toast and asking
     * the parent to connect.
     */
    private boolean robotConnected = false;
    /**
     * Is set only through the one-argument constructor; onLeftClick sends message 3000 to it.
     */
    private Handler parentHandler;
    // 1: 刷新课程列表; 100-102: 发球机器人连接状态
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // For course type 1, this moves the tab highlight back to the first tab, which
                // matches loadCoursesByType resetting tabIndex to 0.
                case 1: {
                    if (getCourseType(AdvaHomeFragment.this) == 1) {
                        getTrainTabAdapter(AdvaHomeFragment.this).setSelectedPosition(0);
                    }
                    refreshCourses(AdvaHomeFragment.this, getCourseType(AdvaHomeFragment.this));
                    return;
                }
                case 100: {
                    setRobotConnected(AdvaHomeFragment.this, true);
                    getTitleBar().setLeftIcon(R.drawable.qrcode_quickly_wait);
                    return;
                }
                case 101: {
                    setRobotConnected(AdvaHomeFragment.this, false);
                    getTitleBar().setLeftIcon(R.drawable.qrcode_quickly);
                    getTitleBar().setLeftTitle(getString(R.string.device_lost));
                    return;
                }
                // Leaves robotConnected unchanged, so after 100 then 102 it stays true while
                // showing the connected icon and text.
                case 102: {
                    getTitleBar().setLeftIcon(R.drawable.qrcode_quickly_ok);
                    getTitleBar().setLeftTitle(getString(R.string.device_connected));
                    return;
                }
                default:
                    return;
            }
        }
    };

    private String courseName = "";
    /**
     * Uses -1 to mean no saved last course, the same default as the preference reads below.
     */
    private long quickCourseId = -1;
    private Course quickCourse = new Course();

    private PositionClassifier positionClassifier = new PositionClassifier();
    /**
     * Is passed as the type to the course query; openCourseDetail also uses it to choose its
     * activity.
     */
    private int courseType = 1;
    private int trainMode = 0;
    /**
     * Is 0, 1 or 2, matching the single-point, two-point and multi-point tabs added in initView.
     */
    private int tabIndex = 0;

    public static AdvaHomeFragment newInstance(Handler parentHandler) {
        return new AdvaHomeFragment(parentHandler);
    }

    public AdvaHomeFragment(Handler parentHandler) {
        this.parentHandler = parentHandler;
    }

    /**
     * Android recreates a restored fragment with this one; the host's pager then drops it for the page it adds.
     */
    public AdvaHomeFragment() {
    }

    /**
     * Is one of the static accessors that the handler and the callbacks use; this one stores the
     * flag and returns the value it stored.
     */
    public static boolean setRobotConnected(AdvaHomeFragment fragment, boolean connected) {
        fragment.robotConnected = connected;
        return connected;
    }

    public static int getCourseType(AdvaHomeFragment fragment) {
        return fragment.courseType;
    }

    public static TabAdapter getTrainTabAdapter(AdvaHomeFragment fragment) {
        return fragment.trainTabAdapter;
    }

    public static void refreshCourses(AdvaHomeFragment fragment, int type) {
        fragment.loadCoursesByType(type);
    }

    public static int getTrainMode(AdvaHomeFragment fragment) {
        return fragment.trainMode;
    }

    public static PositionClassifier getPositionClassifier(AdvaHomeFragment fragment) {
        return fragment.positionClassifier;
    }

    /**
     * Loads courses of the given type in the current trainMode from the local database.
     */
    private void loadCoursesByType(int type) {
        // Is called only through message 1; trainMode is passed as the status filter of the query.
        allCourses = CourseDao.queryCoursesByTypeAndStatus(this.database, type, this.trainMode);
        // An empty result starts both server requests and clears the saved last course. The commit
        // is synchronous, so an initData or onResume that runs later will not show the quick
        // button again. A successful course fetch posts message 1, which runs this method again
        // with the saved data.
        if (this.allCourses.size() == 0) {
            fetchOfflineCourses(false);
            fetchQuickCombos();
            this.quickCourseButton.setVisibility(View.GONE);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putLong(AppConstants.LAST_COURSE_ID_KEY, -1);
            editor.commit();
        }
        // Resets the list to the first tab, so after a reload only courses with exactly one item
        // are shown. For example, courses with 1, 2 and 3 items give a list of one course.
        this.tabIndex = 0;
        filteredCourses = new ArrayList<>();
        for (Course course : allCourses) {
            if (course.getCourseItemList().size() == 1) {
                filteredCourses.add(course);
            }
        }
        // Builds a new adapter on each load, and every one of them shares the same
        // positionClassifier instance.
        this.courseListAdapter = new TrainCourseAdapter(requireActivity(), this.filteredCourses, this.positionClassifier);
        this.courseListView.setAdapter(this.courseListAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adva_home_fragment;
    }

    @Override
    public void initView() {
        // Looks up the views here; initData reads quickCourseButton and quickCourseText, so these
        // lookups must happen first.
        this.quickCourseButton = findViewById(R.id.quick_course_btn);
        this.quickCourseText = findViewById(R.id.quick_course_txt);
        setOnClickListener(R.id.quick_course_btn);

        this.courseListView = findViewById(R.id.course_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        this.courseListView.setLayoutManager(layoutManager);

        this.trainTabList = findViewById(R.id.rv_train_tab);
        this.trainTabAdapter = new TabAdapter(requireActivity());
        this.trainTabAdapter = new TabAdapter(requireActivity());
        // The order in which tabs are added sets their positions: 0, 1 and 2 map to the one-item,
        // two-item and more-than-two-item filters in filterCoursesByType.
        this.trainTabAdapter.addItem("单点课程");
        this.trainTabAdapter.addItem("两点课程");
        this.trainTabAdapter.addItem("多点课程");
        this.trainTabAdapter.setOnTabSelectListener(this);
        this.trainTabList.setAdapter(this.trainTabAdapter);
    }

    @Override
    public void initData() {
        // Opens the database before anything that queries it, including message 1 and the position
        // lookup below.
        this.dbHelper = new DatabaseHelper(requireActivity(), "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION);
        this.database = this.dbHelper.getWritableDatabase();

        this.prefs = requireActivity().getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences preferences = requireActivity().getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        preferences.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        String lastCourseName = preferences.getString(AppConstants.LAST_COURSE_NAME_KEY, "");
        this.courseName = lastCourseName;
        long lastCourseId = preferences.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
        this.quickCourseId = lastCourseId;
        // The button is only shown, here and in onResume; it is hidden in loadCoursesByType.
        if (lastCourseId != -1) {
            this.quickCourseButton.setVisibility(View.VISIBLE);
            this.quickCourseText.setText(lastCourseName);
        }

        // Together with the immediate message below, this makes case 1 run twice, once straight
        // away and once after 500 ms, and each run reloads the list.
        this.uiHandler.sendEmptyMessageDelayed(1, 500);

        SpeechUtils.getInstance(requireContext());
        this.uiHandler.sendEmptyMessage(1);
        // Positions are fetched from the server only when the local position table is empty;
        // otherwise the stored ones feed the classifier.
        List<CoursePosListApi.Bean> positions = CourseDao.queryCoursePositions(this.database);
        if (positions.size() == 0) {
            fetchQuickCombos();
        } else {
            this.positionClassifier.addBeans(positions);
        }
    }

    public void setBluetoothService(BluetoothDiscoveryService bluetoothService) {
        this.bluetoothService = bluetoothService;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reload still queued would run without an activity.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Flips the value that the base class gives.
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.prefs.getInt(AppConstants.SET_DEVICE_TYPE_KEY, -1);
        SharedPreferences preferences = requireActivity().getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        String lastCourseName = preferences.getString(AppConstants.LAST_COURSE_NAME_KEY, "");
        this.courseName = lastCourseName;
        long lastCourseId = preferences.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
        this.quickCourseId = lastCourseId;
        // Re-reads the stored last course on each resume, so the button text follows what is
        // currently saved. Like initData, this only shows the button.
        if (lastCourseId != -1) {
            this.quickCourseButton.setVisibility(View.VISIBLE);
            this.quickCourseText.setText(lastCourseName);
        }
        preferences.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        // Reapplies the current tab to allCourses; until the first message 1 has built
        // filteredCourses, this call returns early.
        filterCoursesByType(tabIndex);
    }

    // 同一方法、同一参数在 value() 毫秒内重复点击时忽略
    @Override
    @SingleClick
    public void onClick(View view) {
        if (view.getId() == R.id.quick_course_btn) {
            // Reads the saved values again at click time instead of using the cached fields.
            // runway, qiuNum and trainTime default to -1, the grade defaults to 1 and the command
            // defaults to an empty string.
            long lastCourseId = this.prefs.getLong(AppConstants.LAST_COURSE_ID_KEY, -1);
            this.quickCourseId = lastCourseId;
            if (lastCourseId != -1) {
                String courseCmd = this.prefs.getString(AppConstants.LAST_COURSE_CMD_KEY, "");
                int runway = this.prefs.getInt(AppConstants.LAST_COURSE_RUNWAY_KEY, -1);
                int qiuNum = this.prefs.getInt(AppConstants.LAST_COURSE_QIU_NUM_KEY, -1);
                int trainTime = this.prefs.getInt(AppConstants.LAST_COURSE_TRAIN_TIME_KEY, -1);
                int courseGrade = this.prefs.getInt(AppConstants.LAST_COURSE_GRADE_KEY, 1);
                Intent intent = new Intent(this.getContext(), DeviceTrainActivity.class);
                intent.putExtra("courseId", this.quickCourseId);
                intent.putExtra("runway", runway);
                intent.putExtra("qiuNum", qiuNum);
                intent.putExtra("trainTime", trainTime);
                intent.putExtra("courseCMD", courseCmd);
                intent.putExtra("courseGrade", courseGrade);
                this.startActivity(intent);
            } else {
                this.toast("无效操作");
            }
        }
    }

    private void openCourseDetail() {
        Intent intent;
        // Course type 3 opens CourseDetailJggActivity, and any other type opens
        // CourseDetailActivity.
        if (this.courseType == 3) {
            intent = new Intent(getContext(), CourseDetailJggActivity.class);
        } else {
            intent = new Intent(getContext(), CourseDetailActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onLeftClick(View view) {
        // When not connected, this asks the parent handler to start a connection by sending
        // message 3000.
        if (this.robotConnected) {
            ToastUtils.show("发球机器人已连接");
        } else {
            this.parentHandler.sendEmptyMessage(3000);
        }
    }

    @Override
    public void onRightClick(View view) {
        Intent intent = new Intent(getContext(), CourseQuickActivity.class);
        // Opens the quick-course screen with goDiyCourse set to false.
        intent.putExtra("goDiyCourse", false);
        startActivity(intent);
    }

    /**
     * Tab 0 keeps courses with exactly one item, tab 1 keeps courses with exactly two, and tab 2
     * keeps courses with more than two. Any other value leaves the list empty. Courses with zero
     * items appear in no tab. For example, item counts [1, 2, 2, 5] on tab 1 give the two courses
     * with two items.
     */
    private void filterCoursesByType(int type) {
        if (this.filteredCourses == null) {
            return;
        }
        this.filteredCourses.clear();
        switch (type) {
            case 0:
                for (Course course : this.allCourses) {
                    if (course.getCourseItemList().size() == 1) {
                        this.filteredCourses.add(course);
                    }
                }
                break;
            case 1:
                for (Course course : this.allCourses) {
                    if (course.getCourseItemList().size() == 2) {
                        this.filteredCourses.add(course);
                    }
                }
                break;
            case 2:
                for (Course course : this.allCourses) {
                    if (course.getCourseItemList().size() > 2) {
                        this.filteredCourses.add(course);
                    }
                }
                break;
        }
        // The adapter is non-null here, because loadCoursesByType assigns it right after
        // filteredCourses, and the guard above returns while filteredCourses is still null.
        this.courseListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        // Selecting the tab that is already active skips the refilter; the method returns true in
        // both cases.
        if (position == this.tabIndex) {
            return true;
        }
        this.tabIndex = position;
        filterCoursesByType(position);
        return true;
    }

    /**
     * 请求课程列表数据
     */
    private void fetchOfflineCourses(boolean showHeavy) {
        // Starts from the stored device level; showHeavy replaces it with "8", and the model
        // checks below override both. Later checks win, so a model string that contains both
        // voli-x3 and voli-s7 ends with "56".
        String level = this.prefs.getString(AppConstants.SET_DEVICE_LEVEL_KEY, "");
        if (showHeavy) {
            level = "8";
        }

        String deviceModel = this.prefs.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");

        if (deviceModel.contains("voli-x3")) {
            level = "55";
        }

        if (deviceModel.contains("voli-x2")) {
            level = "55";
        }

        if (deviceModel.contains("voli-s7")) {
            level = "56";
        }

        EasyHttp.post(requireActivity()).api(new CourseOfflineListApi().setType(level))
                .request(new HttpCallback<HttpListData<Course>>(this) {

                    @Override
                    public void onSucceed(HttpListData<Course> httpListData) {
                        String msg;
                        // On code 200 with items, this saves them and queries again using the
                        // current type and mode. If rows come back, message 1 is posted after 500
                        // ms to reload. Otherwise, or on a non-200 code, a toast explains why.
                        if (httpListData.getCode() == 200) {
                            List<Course> list = httpListData.getData().getItems();
                            if (list.size() > 0) {
                                CourseDao.saveCourses(AdvaHomeFragment.this.database, list);
                                List<Course> courseList = CourseDao.queryCoursesByTypeAndStatus(
                                        AdvaHomeFragment.this.database, getCourseType(AdvaHomeFragment.this), getTrainMode(AdvaHomeFragment.this));
                                if (courseList.size() > 0) {
                                    AdvaHomeFragment.this.uiHandler.sendEmptyMessageDelayed(1, 500L);
                                    return;
                                }
                                msg = "本地课程列表为空";
                            } else {
                                msg = "课程列表为空";
                            }
                        } else {
                            msg = httpListData.getMessage();
                        }
                        ToastUtils.show(msg);
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        ToastUtils.show(e.getMessage());
                    }
                });
    }

    /**
     * 请求快速组合数据
     */
    private void fetchQuickCombos() {
        // Falls back to a fixed model name when no device model is stored.
        String model = this.prefs.getString(AppConstants.SET_DEVICE_MODEL_KEY, "悠有-voli-x3-bt");
        EasyHttp.post(requireActivity()).api(new CoursePosListApi().setDeviceType(model))
                .request(new HttpCallback<HttpListData<CoursePosListApi.Bean>>(this) {

                    @Override
                    public void onSucceed(HttpListData<CoursePosListApi.Bean> httpListData) {
                        if (httpListData.getCode() == 200) {
                            // An empty reply leaves the stored positions as they are. A non-empty
                            // reply replaces the whole position table and then adds the new items
                            // to the classifier.
                            if (httpListData.getData().getItems().size() == 0) {
                                ToastUtils.show("快速组合数据为空");
                                return;
                            }
                            CourseDao.clearCoursePositions(database);
                            CourseDao.insertCoursePositions(database, httpListData.getData().getItems());
                            // The same classifier instance is handed to every TrainCourseAdapter
                            // built in loadCoursesByType.
                            getPositionClassifier(AdvaHomeFragment.this).addBeans(httpListData.getData().getItems());
                            getPositionClassifier(AdvaHomeFragment.this).printReport(9, 100);
                        } else {
                            ToastUtils.show(httpListData.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        ToastUtils.show(e.getMessage());
                    }
                });
    }
}
