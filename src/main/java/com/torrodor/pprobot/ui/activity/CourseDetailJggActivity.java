/*
 * Edits one course of ball actions on a nine-cell grid, keeps it in a local SQLite database and
 * sends test commands over Bluetooth. initData opens the database and then takes one of two paths.
 * With no course id it asks for a name, creates the course with a first item and runs again.
 * Otherwise it loads the course and its items. selectItem copies one item's fields onto the
 * controls, the controls write edits back into that in-memory item, and saveItems writes the whole
 * list on add, delete, save and back. Tapping a cell fills the item from a stored sample for that
 * cell, the grade and the spin type, while a Handler dispatches speech, device replies and the
 * close-screen poll by message code.
 */
package com.torrodor.pprobot.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.AppApplication;
import com.torrodor.pprobot.http.api.CourseItemsApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.CourseSample;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.widget.SimpleRatingBar;

import com.torrodor.pprobot.app.AppActivity;
import app.course.db.AppConstants;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.CourseDao;
import app.course.db.CommandUtils;
import app.course.db.SpeechUtils;
import com.torrodor.pprobot.manager.InputTextManager;
import app.ui.adapter.PingpangListAdapter;
import com.torrodor.pprobot.ui.dialog.WaitDialog;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import com.torrodor.pprobot.ui.dialog.InputDialog;
import com.torrodor.pprobot.ui.dialog.ListPickerDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;
import com.torrodor.base.BaseDialog;
import app.home.CourseDetailJggFinishListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the listener for the plain seek bars, the angle IndicatorSeekBar and the
 * difficulty rating bar, so every control change lands in methods of this class.
 */
public final class CourseDetailJggActivity extends AppActivity
        implements SeekBar.OnSeekBarChangeListener,
        OnSeekChangeListener,
        SimpleRatingBar.OnRatingBarChangeListener {

    /**
     * The item the controls show and edit, or null when the course has no items; handlers that
     * need it toast or return when it is null. It is taken from items in selectItem, so edits
     * change the list entry that saveItems writes.
     */
    private CourseItem selectedItem;
    /**
     * Replaced as a whole by reloadItems with a fresh query result; every adapter built here
     * receives this same list.
     */
    private List<CourseItem> items = new ArrayList<>();

    /**
     * qiupinBar progress p stands for the value 30 + 5p, so progress 4 shows 50; the other two
     * bars show their value unchanged.
     */
    private SeekBar speedBar, huduBar, qiupinBar;
    private TextView speedText, huduText, qiupinText, cexuanText, numberText, xuanText;
    private IndicatorSeekBar angleBar;
    private LinearLayout huduContainer;
    /**
     * Drawn behind whichever of the three spin type buttons matches the selected item, and behind
     * the other two.
     */
    private Drawable activeBackground, inactiveBackground;
    private AppCompatButton singleTestButton, groupTestButton, testStopButton;
    private TextView plusButton, minusButton;
    private ImageView leftButton, rightButton;
    private TextView titleTextView;
    private int blackTextColor, whiteColor;
    private List<String> sideSpinNames;
    private List<String> spinTypeNames;
    private BaseDialog loadingDialog;
    private ListPickerDialog.Builder listPicker;
    private String deviceModel;
    private AppCompatButton saveItemButton;
    private SharedPreferences sharedPreferences;

    /**
     * Ordered pos1 to pos9, so grid position n is at index n - 1.
     */
    private TextView[] allPositionTextViews;
    private TextView pos1TextView, pos2TextView, pos3TextView, pos4TextView, pos5TextView, pos6TextView, pos7TextView, pos8TextView, pos9TextView;
    private RecyclerView itemList;

    private SQLiteDatabase database;
    /**
     * Speech request with what = 1000 and the text in obj; a new Message is built before each send
     * because Android refuses to enqueue a Message that is still in use.
     */
    private Message message = new Message();
    private DatabaseHelper dbHelper;

    /**
     * Set by runTest and cleared by clearSending or by handler code 102.
     */
    private boolean isSending = false;

    /**
     * Built on the thread that constructs the activity. Other classes can post to it through
     * getHandler, so it carries device replies (1), sending end (102), speech (1000), connection
     * failure (-10) and the close-screen poll (-11).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 此方法在ui线程运行
            switch (msg.what) {
                case 1:
                    loadingDialog.dismiss();
                    // Codes 1 and 1000 read msg.obj, so a message with a null obj would throw
                    // here.
                    String code = msg.obj.toString();
                    switch (code) {
                        // One fixed reply is ignored, one shows success and any other reply shows
                        // failure.
                        case "A55A01A1C2F7":
                            break;
                        case "A55A01C0031F":
                            ToastUtils.show(R.string.common_success);
                            break;
                        default:
                            ToastUtils.show(R.string.common_failed);
                            break;
                    }
                    break;
                case 102:
                    if (isSending) {
                        isSending = false;
                    }
                    break;
                case 1000:
                    SpeechUtils speech = SpeechUtils.getInstance(getApplicationContext());
                    speech.speak(msg.obj.toString());
                    break;
                case -10:
                    // Acts only while the wait dialog is still up, so a failure reported after it
                    // has closed does nothing.
                    if(loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        ToastUtils.show("设备连接失败");
                    }
                    break;
                case -11:
                    // dialog stays null until the name dialog's onShow stores it, so a poll
                    // arriving earlier does nothing and is not posted again.
                    if(dialog == null) {
                        break;
                    }
                    // course keeps a null id until a name is confirmed and stored. When the name
                    // dialog is gone without that, the screen closes; for example, dismissed
                    // dialog plus null id calls finish.
                    if(course.getId() == null && !dialog.isShowing()) {
                        finish();
                    }
                    // Posts itself again while no course is stored, so this check repeats every
                    // 200 ms until then.
                    else if(course.getId() == null) {
                        handler.sendEmptyMessageDelayed(-11, 200L);
                    }
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Shows and sets the difficulty grade; changes reach onRatingChanged.
     */
    private SimpleRatingBar difficultyRatingBar;

    @Override
    public int getLayoutId() {
        return R.layout.course_detail_jgg_activity;
    }

    /**
     * Starts as an empty Course with a null id, which the -11 poll treats as "no course stored
     * yet".
     */
    private Course course = new Course();
    private AppCompatButton xxButton;
    private AppCompatButton pjButton;
    private AppCompatButton sxButton;
    private SeekBar xuanBar;
    private LinearLayout nanduContainer;
    private LinearLayout jiaoduContainer;
    /**
     * The name-input dialog, captured in its onShow or through setDialog, and read only by the -11
     * poll.
     */
    private BaseDialog dialog = null;
    private LinearLayout jiaoduTxtContainer;

    /**
     * Requires initView to have run, as it uses difficultyRatingBar, titleTextView and the list
     * view. It can run twice in one session: once for the name prompt and again after the course
     * exists.
     */
    @Override
    public void initData() {
        this.message = new Message();
        this.message.what = 1000;

        // Opens the course database once; the same connection is reused by every query and update
        // on this screen, also when initData runs again for a new course, and closed on destroy.
        if (dbHelper == null) {
            // Database file name and schema version passed to the helper.
            dbHelper = new DatabaseHelper(this, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION);
        }
        database = dbHelper.getWritableDatabase();
        // 0, the default, means no course was passed and a new one must be created.
        long courseId = this.getIntent().getLongExtra("courseId", 0l);
        if(courseId == 0) {
            // Not cancelable, so the user must confirm a name or press cancel, and cancel closes
            // the screen.
            new InputDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle("请输入课程名称")
                    .setContent("")
                    .setHint("请输入课程名称")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new InputDialog.OnListener() {
                        @Override
                        public void onCancel(BaseDialog dialog) {
                            finish();
                            dialog.dismiss();
                        }

                        @Override
                        public void onShow(BaseDialog dialog) {
                            CourseDetailJggActivity.this.dialog = dialog;
                            // Starts the poll that closes the screen if this dialog goes away
                            // before a course is stored.
                            handler.sendEmptyMessageDelayed(-11, 200L);
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog, String text) {
                            if (text.isEmpty()) {
                                toast("课程名称不能为空");
                                // The dialog has closed by now; shown again so the user can retry
                                dialog.show();
                                return;
                            }
                            try {
                                Course course = new Course();
                                // The creation time in milliseconds becomes the id. Type 3 marks a
                                // course made on this screen, which later hides "save and reset"
                                // and skips saving the last grade.
                                course.setId(System.currentTimeMillis());
                                course.setCourseName(text);
                                course.setCourseType(3);
                                course.setOrderNum(100);
                                CourseDao.insertCourse(database, course);
                                // Read back so the field holds the stored row rather than the
                                // local object.
                                CourseDetailJggActivity.this.course = CourseDao.queryCourseById(database, course.getId());
                                new TipsDialog.Builder(CourseDetailJggActivity.this.getActivity())
                                        .setIcon(R.drawable.tips_finish_ic)
                                        .setMessage(R.string.common_success)
                                        .setDuration(2000)
                                        .show();
                                // Puts the new id on the intent so the initData call below takes
                                // the loading path instead of prompting again.
                                CourseDetailJggActivity.this.getIntent().putExtra("courseId", course.getId());
                                // Runs while items is still empty and nothing is selected.
                                // saveItems is skipped, a sample for cell 5 with type 0 is
                                // inserted at index 0, and that item becomes the course's first.
                                CourseDetailJggActivity.this.addItemAction();
                                CourseDetailJggActivity.this.initData();
                            } catch(Exception e) {
                                e.printStackTrace();
                                new TipsDialog.Builder(CourseDetailJggActivity.this.getActivity())
                                        .setIcon(R.drawable.tips_error_ic)
                                        .setMessage(R.string.system_error)
                                        .setDuration(2000)
                                        .show();
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();
            // Stops here; the loading steps below run in the second initData call after a name is
            // confirmed.
            return;
        }

        // Starts from the grade the preview passed, else the last saved grade, or 1 if none has been stored yet.
        sharedPreferences = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // reloadItems below selects item 1, and selectItem replaces grade with that item's stored
        // extraNum. This value therefore lasts only while the course has no items.
        grade = getIntent().getIntExtra("coursegrade", sharedPreferences.getInt(AppConstants.LAST_GRADE_KEY, 1));
        difficultyRatingBar.setGrade(grade);
        Course course = CourseDao.queryCourseById(database, courseId);
        this.course = course;
        titleTextView.setText(course.getCourseName());
        reloadItems(this.course.getId());
        // Five side-spin names in the order the picker shows them; showSideSpinPicker turns the
        // chosen name back into a code.
        sideSpinNames = new ArrayList<>();
        sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_l2));
        sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_l1));
        sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_m));
        sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_r1));
        sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_r2));
        spinTypeNames = new ArrayList<>();
        spinTypeNames.add(getContext().getResources().getString(R.string.device_launch_shangxuan));
        spinTypeNames.add(getContext().getResources().getString(R.string.device_launch_pingji));
        spinTypeNames.add(getContext().getResources().getString(R.string.device_launch_xiaxuan));
        titleTextView.setText(this.course.getCourseName());
        // Passed to the command builder in runTest; an empty string when no model has been saved.
        deviceModel = sharedPreferences.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");

        // Has the course name spoken through handler code 1000.
        message.obj = this.course.getCourseName();
        handler.sendMessage(message);
    }

    /**
     * Labels are compared by text rather than by index, because the third entry exists only for
     * courses whose type is not 3.
     */
    public void showCourseMenu() {
        List<String> names = new ArrayList<>();
        final String renameLabel = getContext().getResources().getString(R.string.course_setname);
        final String deleteLabel = getContext().getResources().getString(R.string.course_delete);
        final String saveAndResetLabel = getContext().getResources().getString(R.string.common_save_reset);
        names.add(renameLabel);
        names.add(deleteLabel);
        if (course.getCourseType() != 3) {
            names.add(saveAndResetLabel);
        }
        // One builder made in initView is reused, so each call sets its items and listener again
        // before showing it.
        listPicker.setItems(names)
                .setListener(new ListPickerDialog.OnListener<String>() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String item) {
                        if (names.get(position).equals(saveAndResetLabel)) {
                            resetCourse();
                            return;
                        }
                        if (names.get(position).equals(renameLabel)) {
                            new InputDialog.Builder(getContext())
                                    .setTitle("请输入课程名称")
                                    .setContent("")
                                    .setHint("请输入课程名称")
                                    .setConfirm(getString(R.string.common_confirm))
                                    .setCancel(getString(R.string.common_cancel))
                                    .setListener(new InputDialog.OnListener() {
                                        @Override
                                        public void onCancel(BaseDialog dialog) {
                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog, String text) {
                                            // An empty name only shows a toast, and the course
                                            // keeps its old name.
                                            if (text.isEmpty()) {
                                                toast("课程名称不能为空");
                                                return;
                                            }
                                            try {
                                                // The title and the in-memory name change before the
                                                // database write, so they keep the new name even
                                                // when the update throws.
                                                titleTextView.setText(text);
                                                course.setCourseName(text);
                                                CourseDao.updateCourse(database, course);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                new TipsDialog.Builder(CourseDetailJggActivity.this.getActivity())
                                                        .setIcon(R.drawable.tips_error_ic)
                                                        .setMessage(R.string.system_error)
                                                        .setDuration(2000)
                                                        .show();
                                            }
                                        }
                                    })
                                    .show();
                        } else if (names.get(position).equals(deleteLabel)) {
                            new MessageDialog.Builder(getActivity())
                                    .setTitle(R.string.common_operate)
                                    .setMessage(R.string.course_delete_confirm)
                                    .setConfirm(getString(R.string.common_confirm))
                                    .setCancel(getString(R.string.common_cancel))
                                    .setListener(new MessageDialog.DialogListener() {

                                        @Override
                                        public void onCancel(BaseDialog dialog) {
                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            // The course row is deleted first, and the tip is then
                                            // shown with a listener that receives this activity
                                            // and runs when the tip is dismissed.
                                            CourseDao.deleteCourse(database, course.getId());
                                            new TipsDialog.Builder(CourseDetailJggActivity.this.getActivity())
                                                    .setIcon(R.drawable.tips_finish_ic)
                                                    .setMessage(R.string.common_success)
                                                    .setDuration(2000)
                                                    .addOnDismissListener(new CourseDetailJggFinishListener(CourseDetailJggActivity.this))
                                                    .show();
                                        }
                                    })
                                    .show();
                        }
                    }
                })
                .show();
    }

    @Override
    public void initView() {
        // Finds every view the rest of the class uses and attaches the listeners; initData and
        // selectItem need all of these fields set.
        pos1TextView = findViewById(R.id.pos1);
        pos2TextView = findViewById(R.id.pos2);
        pos3TextView = findViewById(R.id.pos3);
        pos4TextView = findViewById(R.id.pos4);
        pos5TextView = findViewById(R.id.pos5);
        pos6TextView = findViewById(R.id.pos6);
        pos7TextView = findViewById(R.id.pos7);
        pos8TextView = findViewById(R.id.pos8);
        pos9TextView = findViewById(R.id.pos9);
        allPositionTextViews = new TextView[] {
            pos1TextView,
            pos2TextView,
            pos3TextView,
            pos4TextView,
            pos5TextView,
            pos6TextView,
            pos7TextView,
            pos8TextView,
            pos9TextView
        };
        huduContainer = findViewById(R.id.hudu_container);
        difficultyRatingBar = findViewById(R.id.nandu_rate);
        nanduContainer = findViewById(R.id.nandu_container);
        jiaoduContainer = findViewById(R.id.jiaodu_container);
        jiaoduTxtContainer = findViewById(R.id.jiaodu_txt_container);
        blackTextColor = getResources().getColor(R.color.black_text_color);
        whiteColor = getResources().getColor(R.color.white);
        activeBackground = getDrawable(R.drawable.button_active_background);
        inactiveBackground = getDrawable(R.drawable.button_radius_transparent);
        this.minusButton = findViewById(R.id.pingpang_jian);
        this.plusButton = findViewById(R.id.pingpang_jia);
        this.leftButton = findViewById(R.id.left_btn);
        this.rightButton = findViewById(R.id.right_btn);
        this.titleTextView = findViewById(R.id.header_title);
        this.testStopButton = findViewById(R.id.test_stop);
        this.testStopButton.setOnClickListener(this);
        this.saveItemButton = findViewById(R.id.save_course_item);
        this.saveItemButton.setOnClickListener(this);
        xuanBar = findViewById(R.id.launch_xuan_bar);
        // Disabled and given no listener here, so it only displays the value selectItem sets.
        xuanBar.setEnabled(false);
        angleBar = findViewById(R.id.lauch_angle_bar);
        // Angle changes go to onSeeking.
        angleBar.setOnSeekChangeListener(this);
        speedBar = findViewById(R.id.launch_speed_bar);
        huduBar = findViewById(R.id.launch_hudu_bar);
        qiupinBar = findViewById(R.id.launch_qiupin_bar);
        speedText = findViewById(R.id.launch_speed);
        huduText = findViewById(R.id.launch_hudu);
        qiupinText = findViewById(R.id.launch_qiupin);
        cexuanText = findViewById(R.id.launch_cexuan);
        cexuanText.setOnClickListener(this);
        this.numberText = findViewById(R.id.launch_number);
        this.numberText.setOnClickListener(this);
        // Disabled as well, so the speed value changes only through selectItem or a grid sample.
        speedBar.setEnabled(false);
        // Android's SeekBar calls onProgressChanged for setProgress from code as well as for
        // touches, so the setProgress calls in selectItem and onClick also write into
        // selectedItem.
        huduBar.setOnSeekBarChangeListener(this);
        qiupinBar.setOnSeekBarChangeListener(this);
        itemList = findViewById(R.id.pingpang_list_view);
        xuanText = findViewById(R.id.lauch_xuan);
        xxButton = findViewById(R.id.lauch_xx);
        pjButton = findViewById(R.id.lauch_pj);
        sxButton = findViewById(R.id.lauch_sx);
        // Items scroll horizontally in the list below the grid.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(
                LinearLayoutManager.HORIZONTAL
        );
        itemList.setLayoutManager(layoutManager);
        this.singleTestButton = findViewById(R.id.single_test_btn);
        this.groupTestButton = findViewById(R.id.group_test_btn);
        // One wait dialog serves test replies, the reset request and the export step.
        this.loadingDialog = new WaitDialog.Builder(this).setMessage(getString(R.string.common_dealing)).create();
        this.listPicker = new ListPickerDialog.Builder(this);
        setOnClickListener(
            R.id.pos1,
            R.id.pos2,
            R.id.pos3,
            R.id.pos4,
            R.id.pos5,
            R.id.pos6,
            R.id.pos7,
            R.id.pos8,
            R.id.pos9
        );
        setOnClickListener(
            this.singleTestButton,
            this.groupTestButton,
            this.minusButton,
            this.plusButton,
            this.leftButton,
            this.rightButton,
            xxButton,
            pjButton,
            sxButton
        );
        InputTextManager.with(this).setMain(this.singleTestButton).build();
        difficultyRatingBar.setOnRatingBarChangeListener(this);
        // These four buttons reach the second switch in onClick, which steps hudu and qiupin.
        setOnClickListener(
            R.id.hudu_jia, R.id.hudu_jian, R.id.qiupin_jia, R.id.qiupin_jian
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Current difficulty, at least 1; it keys the sample queries and is changed by the rating bar
     * and by selectItem.
     */
    public int grade = 1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending -11 poll so it cannot call finish on a destroyed activity.
        handler.removeMessages(-11);
        // Closes the helper that initData opened, which is shared by every query on this screen.
        dbHelper.close();
    }

    @Override
    public void onBackPressed() {
        // Sends the stop command, writes the items and then leaves; commit writes the preference
        // synchronously before finish.
        clearSending();
        saveItems();
        // Courses created on this screen (type 3) don't update the last-used grade.
        if (course.getCourseType() != 3) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(AppConstants.LAST_GRADE_KEY, grade);
            editor.commit();
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Fresh speech message for the test buttons below, since the previous one may still be
        // queued.
        this.message = new Message();
        this.message.what = 1000;
        if (view == plusButton) {
            addItemAction();
            return;
        }
        if (view == minusButton) {
            deleteAction();
            return;
        }
        if (view == sxButton) {
            if (selectedItem == null)
                return;
            // The new type is set first because selectPosition reads it to choose the sample for
            // the same cell. A matching sample then overwrites the type and the other shot values;
            // when none exists, only the type changes.
            selectedItem.setXuanType(AppConstants.XUAN_TYPE_TOP);
            updateTypeButtons(selectedItem.getXuanType());
            selectPosition(selectedItem.getPosition(), true);
            return;
        }
        if (view == pjButton) {
            if (selectedItem == null)
                return;
            selectedItem.setXuanType(AppConstants.XUAN_TYPE_FLAT);
            updateTypeButtons(selectedItem.getXuanType());
            selectPosition(selectedItem.getPosition(), true);
            return;
        }
        if (view == xxButton) {
            if (selectedItem == null)
                return;
            selectedItem.setXuanType(AppConstants.XUAN_TYPE_BACK);
            updateTypeButtons(selectedItem.getXuanType());
            selectPosition(selectedItem.getPosition(), true);
            return;
        }
        if (view == rightButton) {
            showCourseMenu();
            return;
        }

        if (view == leftButton) {
            onBackPressed();
            return;
        }

        if (view == cexuanText) {
            showSideSpinPicker();
            return;
        }

        if (view == numberText) {
            showBallNumberPicker();
            return;
        }

        if (view == saveItemButton) {
            saveItems();
            return;
        }

        // Sends the command first, then has the action announced by speech.
        if (view == singleTestButton) {
            runTest(0);

            this.message.obj = "单动作测试";
            handler.sendMessage(this.message);
            return;
        }

        if (view == groupTestButton) {
            runTest(1);
            this.message.obj = "组合测试";
            handler.sendMessage(this.message);
            return;
        }

        if (view == testStopButton) {
            this.message.obj = "停止测试";
            handler.sendMessage(this.message);

            // Clears the flag and sends the stop command after the announcement is queued.
            clearSending();
            return;
        }

        // Grid cells map to positions 1 to 9 and load that cell's sample into the selected item;
        // afterwards control falls through to the second switch, which has no case for them.
        switch(view.getId()) {
            case R.id.pos1:
                selectPosition(1, true);
                break;

            case R.id.pos2:
                selectPosition(2, true);
                break;
            case R.id.pos3:
                selectPosition(3, true);
                break;
            case R.id.pos4:
                selectPosition(4, true);
                break;
            case R.id.pos5:
                selectPosition(5, true);
                break;
            case R.id.pos6:
                selectPosition(6, true);
                break;
            case R.id.pos7:
                selectPosition(7, true);
                break;
            case R.id.pos8:
                selectPosition(8, true);
                break;
            case R.id.pos9:
                selectPosition(9, true);
                break;
            default:
                break;
        }
        // the adjustments below need a selected ball action
        if (selectedItem == null) {
            return;
        }
        // hudu steps by 1 within -20..30 and qiupin by 5 within 30..100. For example, qiupin 95
        // plus one step gives 100 and bar progress (100 - 30) / 5 = 14.
        switch (view.getId()) {
            case R.id.hudu_jia:
                if (selectedItem.getHudu() < 30) {
                    selectedItem.setHudu(selectedItem.getHudu() + 1);
                    huduBar.setProgress(selectedItem.getHudu());
                    huduText.setText("" + selectedItem.getHudu());
                }
                break;
            case R.id.hudu_jian:
                if (selectedItem.getHudu() > -20) {
                    selectedItem.setHudu(selectedItem.getHudu() - 1);
                    huduBar.setProgress(selectedItem.getHudu());
                    huduText.setText("" + selectedItem.getHudu());
                }
                break;
            case R.id.qiupin_jia:
                if (selectedItem.getQiupin() < 100) {
                    selectedItem.setQiupin(selectedItem.getQiupin() + 5);
                    qiupinBar.setProgress((selectedItem.getQiupin() - 30) / 5);
                    qiupinText.setText("" + selectedItem.getQiupin());
                }
                break;
            case R.id.qiupin_jian:
                if (selectedItem.getQiupin() > 30) {
                    selectedItem.setQiupin(selectedItem.getQiupin() - 5);
                    qiupinBar.setProgress((selectedItem.getQiupin() - 30) / 5);
                    qiupinText.setText("" + selectedItem.getQiupin());
                }
                break;
        }
    }

    /**
     * The picker lists the five names built in initData; the label is updated together with the
     * stored code.
     */
    private void showSideSpinPicker() {
        if (selectedItem == null) {
            ToastUtils.show("未选定发球动作");
            return;
        }
        new ListPickerDialog.Builder(this)
                .setItems(sideSpinNames)
                .setListener(new ListPickerDialog.OnListener<String>() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String text) {
                        cexuanText.setText(text);
                        // Stores the code derived from the visible name, so the list entries must
                        // be names that sideSpinNameToCode knows.
                        selectedItem.setCexuan(AppConstants.sideSpinNameToCode(getContext(), text));
                    }
                }).show();
    }

    /**
     * Offers counts 1 to 30; list index 0 maps to count 1, so position + 1 is stored.
     */
    private void showBallNumberPicker() {
        if (selectedItem == null) {
            ToastUtils.show("未选定发球动作");
            return;
        }
        final List<String> buf = new ArrayList<>();
        for (int k = 1; k <= 30; ++k) {
            buf.add("发" + k + "球");
        }

        new ListPickerDialog.Builder(this)
                .setItems(buf)
                .setListener(new ListPickerDialog.OnListener<String>() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String text) {
                        numberText.setText("" + (position + 1));
                        selectedItem.setSendNum(position + 1);
                    }
                }).show();
    }

    /**
     * Needs a selected item. It shows the wait dialog and then builds a Gson configured to write
     * nulls, use the given date pattern and keep field names as JSON keys.
     */
    private void exportCourseJson() {
        if (selectedItem == null) {
            ToastUtils.show("未选定发球动作");
            return;
        }
        loadingDialog.show();
        new GsonBuilder()
                .serializeNulls()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }

    /**
     * Clears the sending flag and sends a fixed stop command to the Bluetooth service. Back and
     * the stop button both call it.
     */
    private void clearSending() {
        this.isSending = false;
        BluetoothDiscoveryService.getInstance().sendHex("A55A018C02EA");
    }

    /**
     * Type 0 tests only the selected item with 5 balls over 20. Any other type tests every item in
     * list order with 30 balls over 60. The hand setting defaults to "right" when none is saved.
     */
    private void runTest(int type) {
        if (selectedItem == null) {
            ToastUtils.show("未选定发球动作");
            return;
        }
        List<CourseItem> courseItems = new ArrayList<>();
        if (type == 0) {
            courseItems.add(selectedItem);
        } else {
            // Collects into a new list holding the same item objects, so the command is built from
            // the current in-memory edits.
            for (CourseItem item : this.items) {
                courseItems.add(item);
            }
        }
        this.isSending = true;
        String chipaiWay = sharedPreferences.getString(AppConstants.SET_CHIPAI_WAY_KEY, "right");
        int qiuNum = 5;
        int trainTime = 20;
        if(type != 0) {
            qiuNum = 30;
            trainTime = 60;
        }
        BluetoothDiscoveryService.getInstance().sendHex(CommandUtils.buildCourseCommand(this.deviceModel, courseItems, qiuNum, trainTime, 1, 1, chipaiWay));
    }

    /**
     * Resets all three buttons to the inactive look, then highlights one: -1 for xx, 0 for pj and
     * 1 for sx. Any other value leaves none highlighted.
     */
    private void updateTypeButtons(int type) {
        int textColor = this.blackTextColor;
        xxButton.setBackgroundDrawable(this.inactiveBackground);
        pjButton.setBackgroundDrawable(this.inactiveBackground);
        sxButton.setBackgroundDrawable(this.inactiveBackground);
        xxButton.setTextColor(textColor);
        pjButton.setTextColor(textColor);
        sxButton.setTextColor(textColor);
        switch (type) {
            case -1:
                textColor = this.whiteColor;
                xxButton.setBackgroundDrawable(this.activeBackground);
                xxButton.setTextColor(textColor);
                break;
            case 0:
                textColor = this.whiteColor;
                pjButton.setBackgroundDrawable(this.activeBackground);
                pjButton.setTextColor(textColor);
                break;
            case 1:
                textColor = this.whiteColor;
                sxButton.setBackgroundDrawable(this.activeBackground);
                sxButton.setTextColor(textColor);
                break;
        }
    }

    private void deleteAction() {
        // Saves first so unsaved edits aren't lost when reloadItems replaces the list.
        saveItems();
        if (items.size() == 0) {
            ToastUtils.show("没有可以删除的动作了");
            return;
        }
        new MessageDialog.Builder(getActivity())
                .setTitle(R.string.common_operate)
                .setMessage(R.string.course_item_delete_confirm)
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new MessageDialog.DialogListener() {

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // reloadItems selects slot 1, so the deleted slot is kept first.
                        int deletedCode = selectedItem.getQiuCode();
                        // Deletes by item id within this course, then reloads, which selects code
                        // 1 again.
                        CourseDao.deleteCourseItem(database, selectedItem.getId(), course.getId());
                        reloadItems(course.getId());
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        PingpangListAdapter listAdapter = new PingpangListAdapter(CourseDetailJggActivity.this, items);
                        itemList.setAdapter(listAdapter);
                        if (items.size() > 0) {
                            // Reselects the deleted code, or the number of remaining items when
                            // the code is at or past that count. For example, deleting code 4 of 4
                            // leaves 3 items and selects code 3.
                            selectItem(deletedCode >= items.size() ? items.size() : deletedCode);
                        }
                        // Moves the list to its last entry after reselecting.
                        itemList.scrollToPosition(listAdapter.getItemCount() - 1);
                    }
                })
                .show();
    }

    /**
     * Clears the flag on every item and marks the one with a matching qiuCode, skipping null
     * codes. When nothing matches, all flags are off but selectedItem keeps its previous value.
     */
    public void selectItem(int ballCode) {
        for (CourseItem item : items) {
            item.setSelected(false);
            if(item.getQiuCode() == null) {
                continue;
            }
            if (item.getQiuCode() == ballCode) {
                item.setSelected(true);
                // Assigned before the setProgress calls below, because the bar callbacks write
                // into selectedItem and must hit this item.
                selectedItem = item;
                this.speedBar.setProgress(item.getQiusu());
                huduBar.setProgress(item.getHudu());
                // Inverse of the 30 + 5p mapping; for example, qiupin 50 becomes progress 4.
                qiupinBar.setProgress((item.getQiupin() - 30) / 5);
                speedText.setText("" + item.getQiusu());
                huduText.setText("" + item.getHudu());
                qiupinText.setText("" + item.getQiupin());
                cexuanText.setText(
                        AppConstants.sideSpinCodeToName(
                                getContext(), item.getCexuan()
                        )
                );
                numberText.setText("" + item.getSendNum());
                angleBar.setProgress(item.getAngle());
                updateTypeButtons(item.getXuanType());
                xuanBar.setProgress(item.getXuanVal());
                xuanText.setText("" + item.getXuanVal());
                Log.d("position", "---" + item.getExtraNum() + "====");
                // The item's stored grade becomes the current grade, so later grid taps use it.
                grade = item.getExtraNum();
                difficultyRatingBar.setGrade(item.getExtraNum());
                // false only highlights the cell and doesn't reload a sample.
                selectPosition(item.getPosition(), false);
            }
        }
        // The adapter is rebuilt so it redraws the new selection flags. The scroll treats codes as
        // 1-based list positions, so code 3 scrolls to index 2.
        PingpangListAdapter listAdapter = new PingpangListAdapter(this, this.items);
        itemList.setAdapter(listAdapter);
        this.itemList.scrollToPosition(ballCode - 1);
    }


    /**
     * Saves first because reloadItems below replaces items with a fresh query.
     */
    private void addItemAction() {
        saveItems();
        // Eight items per course is the cap.
        if (items.size() == 8) {
            ToastUtils.show("每门课程最多8个发球动作");
            return;
        }
        int type = 0;
        if(selectedItem != null) {
            type = selectedItem.getXuanType();
        }
        // New items start from the cell 5 sample for the current grade, using the selected item's
        // spin type or 0 when nothing is selected.
        CourseSample sample = CourseDao.querySample(database, 5, grade, type);
        // The current count is passed as the new item's index, so 3 existing items give index 3.
        CourseDao.addCourseItemFromSample(database, course.getId(), items.size(), sample);
        reloadItems(course.getId());
        if (items == null) {
            items = new ArrayList<>();
        }
        PingpangListAdapter listAdapter = new PingpangListAdapter(this, this.items);
        itemList.setAdapter(listAdapter);
        if(items.size() > 0) {
            // Selects code equal to the new count, e.g. code 4 after the fourth item, overriding
            // the code 1 selection made by reloadItems.
            selectItem(items.size());
        }
        this.itemList.scrollToPosition(listAdapter.getItemCount() - 1);
    }

    /**
     * Replaces the list with stored items and shows them. It selects code 1 when any exist,
     * otherwise it clears the selection so handlers see null.
     */
    private void reloadItems(Long courseId) {
        this.items = CourseDao.queryCourseItems(database, courseId);
        PingpangListAdapter listAdapter = new PingpangListAdapter(this, this.items);
        itemList.setAdapter(listAdapter);
        if(items.size() > 0) {
            selectItem(1);
        } else {
            selectedItem = null;
        }
    }

    /**
     * Writes every item in the list, not just the selected one; nothing is written when no item is
     * selected, as with an empty course.
     */
    private void saveItems() {
        if (selectedItem == null)
            return;
        CourseDao.updateCourseItems(this.database, this.items);
    }

    /**
     * After confirmation, requests the course from the server. The reply's items replace the local
     * course but keep the local id, then the list reloads.
     */
    private void resetCourse() {
        new MessageDialog.Builder(getActivity())
                .setTitle(R.string.common_operate)
                .setMessage(R.string.course_item_reset_confirm)
                .setConfirm(getString(R.string.common_confirm))
                .setCancel(getString(R.string.common_cancel))
                .setListener(new MessageDialog.DialogListener() {

                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        loadingDialog.show();
                        EasyHttp.post(CourseDetailJggActivity.this)
                                .api(new CourseItemsApi().setCourseId(course.getId()))
                                .request(new HttpCallback<HttpData<Course>>(CourseDetailJggActivity.this) {
                                    @Override
                                    public void onSucceed(HttpData<Course> data) {
                                        loadingDialog.dismiss();
                                        // A reply without data leaves the local course untouched.
                                        if (data.getData() == null) {
                                            ToastUtils.show("无效操作");
                                            return;
                                        }
                                        Course course = data.getData();
                                        // The server copy takes the local id so the replace
                                        // overwrites this course's row rather than adding one.
                                        course.setId(CourseDetailJggActivity.this.course.getId());
                                        CourseDao.replaceCourse(database, course);
                                        ToastUtils.show("恢复默认成功");
                                        reloadItems(CourseDetailJggActivity.this.course.getId());
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        loadingDialog.dismiss();
                                        // The wait dialog closes before the base callback handles
                                        // the error.
                                        super.onFail(e);
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Returns an empty list when the application has no device list.
     */
    private List<String> getConnectedDevices() {
        List<String> result = new ArrayList<>();
        List<Device> devices = ((AppApplication)getApplication()).getDevices();
        if(devices == null) {
            return result;
        }
        for(Device device : devices) {
            device.getExtraNum().equals(1);
        }
        return result;
    }

    /**
     * Shows a toast when the list is empty. With one entry it returns without a dialog; with more
     * it offers a picker.
     */
    private void showDeviceChooser() {
        List<String> devices = getConnectedDevices();
        if(devices.isEmpty()) {
            ToastUtils.show("未连接任何设备");
            return;
        }
        if(devices.size() == 1) {
            String deviceKey = devices.get(0);
            ((AppApplication)getApplication()).getDevices();
            return;
        }
        new ListPickerDialog.Builder(this)
                .setItems(devices)
                .setListener(new ListPickerDialog.OnListener<String>() {
                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String item) {
                        ((AppApplication)getApplication()).getDevices();
                    }
                })
                .show();
    }

    /**
     * Runs for programmatic setProgress calls too, not only touches. qiupin maps progress p to 30
     * + 5p, so progress 4 stores 50.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (selectedItem == null) {
            ToastUtils.show("未选定发球动作");
            return;
        }
        if (seekBar == this.speedBar) {
            speedText.setText("" + progress);
            selectedItem.setQiusu(progress);
            return;
        }
        if (seekBar == this.huduBar) {
            huduText.setText("" + progress);
            selectedItem.setHudu(progress);
            return;
        }
        if (seekBar == this.qiupinBar) {
            qiupinText.setText("" + (30 + progress * 5));
            selectedItem.setQiupin(30 + progress * 5);
            return;
        }

        if (seekBar == this.xuanBar) {
            xuanText.setText("" + progress);
            selectedItem.setXuanVal(progress);
            return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stores the angle bar's progress in the selected item as the user drags.
     */
    @Override
    public void onSeeking(SeekParams seekParams) {
        if (selectedItem == null) {
            ToastUtils.show("未选定发球动作");
            return;
        }
        selectedItem.setAngle(seekParams.progress);
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

    }

    /**
     * Rounds up, so 2.3 gives grade 3. A zero rating is raised to 1 and the bar is reset to show
     * it. Only a changed grade reloads the sample for the selected item's current cell.
     */
    @Override
    public void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
        int grade = (int) Math.ceil(rating);
        if (grade == 0) {
            difficultyRatingBar.setGrade(1.0f);
            grade = 1;
        }
        if (grade != this.grade) {
            this.grade = grade;
            Log.d("grade", "---" + this.grade + "====");
            if(selectedItem != null) {
                selectPosition(selectedItem.getPosition(), true);
            }
        }
    }

    /**
     * Position 0 means no cell and changes nothing; otherwise position must be 1 to 9 to index the
     * cell array. With isSelect true and an item selected, the cell's sample for the current grade
     * and spin type is copied into the item.
     */
    private void selectPosition(int position, boolean isSelect) {
        if(position == 0)
            return;
        for(TextView textView : allPositionTextViews) {
            textView.setBackground(getDrawable(R.drawable.jiugongbg_native));
        }
        allPositionTextViews[position - 1].setBackground(getDrawable(R.drawable.jiugongbg_active));
        int type = 0;
        if(selectedItem != null) {
            type = selectedItem.getXuanType();
        }
        if(isSelect && selectedItem != null) {
            CourseSample sample = CourseDao.querySample(database, position, this.grade, type);
            // A cell with no stored sample leaves the item as it is.
            if (sample.getHudu() == null) {
                return;
            }

            // Only angle, hudu, spin type and value, position and speed come from the sample;
            // qiupin, side spin and ball count keep the user's values.
            this.selectedItem.setAngle(sample.getAngle());
            this.huduBar.setProgress(sample.getHudu());
            this.selectedItem.setHudu(sample.getHudu());
            this.selectedItem.setXuanType(sample.getXuanType());
            this.selectedItem.setXuanVal(sample.getXuanVal());
            this.selectedItem.setPosition(sample.getPosition());
            this.selectedItem.setQiusu(sample.getQiusu());
            // The item records the grade the sample was chosen for, and selectItem reads it back
            // as the current grade.
            this.selectedItem.setExtraNum(this.grade);
            // Reselecting shows the new values on every control.
            selectItem(this.selectedItem.getQiuCode());
        }
    }

    @Override
    @NonNull
    public ImmersionBar createStatusBarConfig() {
        // Uses the base status bar setup with a white navigation bar.
        return super.createStatusBarConfig().navigationBarColor(R.color.white);
    }

    /**
     * These static accessors let other classes, such as dialog listeners, read and replace this
     * activity's private state; each setter returns the value it stored.
     */
    public static BaseDialog getDialog(CourseDetailJggActivity activity) {
        return activity.dialog;
    }

    public static BaseDialog setDialog(CourseDetailJggActivity activity, BaseDialog dialog) {
        activity.dialog = dialog;
        return dialog;
    }

    /**
     * The same handler the activity uses, so messages posted here follow the codes in
     * handleMessage.
     */
    public static Handler getHandler(CourseDetailJggActivity activity) {
        return activity.handler;
    }

    public static BaseDialog getLoadingDialog(CourseDetailJggActivity activity) {
        return activity.loadingDialog;
    }

    public static List<CourseItem> setItems(CourseDetailJggActivity activity, List<CourseItem> items) {
        activity.items = items;
        return items;
    }

    public static List<CourseItem> getItems(CourseDetailJggActivity activity) {
        return activity.items;
    }

    public static RecyclerView getItemList(CourseDetailJggActivity activity) {
        return activity.itemList;
    }

    /**
     * Changes only the flag; no stop command is sent, unlike clearSending.
     */
    public static boolean setSending(CourseDetailJggActivity activity, boolean sending) {
        activity.isSending = sending;
        return sending;
    }

    public static boolean isSending(CourseDetailJggActivity activity) {
        return activity.isSending;
    }

    public static SQLiteDatabase getDatabase(CourseDetailJggActivity activity) {
        return activity.database;
    }

    /**
     * Runs the full add path, including the save first and the eight-item cap.
     */
    public static void addItemAction(CourseDetailJggActivity activity) {
        activity.addItemAction();
    }

    public static void resetAction(CourseDetailJggActivity activity) {
        activity.resetCourse();
    }

    /**
     * Replaces the list and resets the selection to code 1, as reloadItems does.
     */
    public static void reloadItemsAction(CourseDetailJggActivity activity, Long id) {
        activity.reloadItems(id);
    }

    public static Course getCourse(CourseDetailJggActivity activity) {
        return activity.course;
    }

    /**
     * Replaces only the in-memory course; nothing is written to the database.
     */
    public static Course setCourse(CourseDetailJggActivity activity, Course course) {
        activity.course = course;
        return course;
    }

    public static TextView getTitleView(CourseDetailJggActivity activity) {
        return activity.titleTextView;
    }

    public static TextView getCxText(CourseDetailJggActivity activity) {
        return activity.cexuanText;
    }

    public static TextView getNumberText(CourseDetailJggActivity activity) {
        return activity.numberText;
    }

    public static CourseItem getSelectedItem(CourseDetailJggActivity activity) {
        return activity.selectedItem;
    }
}
