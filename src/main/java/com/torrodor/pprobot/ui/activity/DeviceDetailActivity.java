/*
 * Settings screen for a training session: the user picks a mode (count, timer or free), a ball
 * count, a training time, a difficulty grade and a left or right side, then starts the session.
 * initData restores the last choices from SharedPreferences and a SQLite row read through
 * CourseDao, then loads the course and its items. initData uses the views bound in initView, so
 * initView must run first. Mode and grade changes are spoken aloud through the handler. The start
 * button saves the parameters, builds a command string with CommandUtils, and either resets the
 * running DeviceTrainActivity or launches a new one.
 */
package com.torrodor.pprobot.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.DeviceParam;
import com.torrodor.pprobot.widget.SimpleRatingBar;
import com.torrodor.widget.layout.CourseSettingBar;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.manager.InputTextManager;
import app.course.db.AppConstants;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.CommandUtils;
import app.course.db.CourseDao;
import app.course.db.SpeechUtils;
import com.torrodor.pprobot.ui.dialog.ListPickerDialog;
import com.torrodor.pprobot.ui.dialog.TimeSelectDialog;
import com.torrodor.pprobot.ui.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备设置界面
 */
public final class DeviceDetailActivity extends AppActivity implements SimpleRatingBar.OnRatingBarChangeListener{

    private BaseDialog loadingDialog;

    private TextView rightPai;
    private TextView leftPai;
    private SimpleRatingBar difficultyRatingBar;
    private LinearLayout freeModeContainer;
    private LinearLayout timerModeContainer;
    private LinearLayout countModeContainer;
    private Drawable normalDrawable;
    private Drawable activeDrawable;
    private ImageView backButton;
    private AppCompatButton startButton;
    private CourseSettingBar totalQiuBar;
    private CourseSettingBar trainTimeBar;

    private Long lastCourseId;
    private ListPickerDialog.Builder qiuPicker;
    private SharedPreferences prefs;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Replaced in initData by the course read from the database; onClick and onRatingChanged both
     * read its id, so it must be loaded before either runs.
     */
    private Course course =null;

    /**
     * Read once from preferences and passed to CommandUtils.buildCourseCommand when the session
     * starts.
     */
    private String deviceModel ;

    /**
     * A queued Message cannot be sent again while it is still in use, so updateModeView and
     * onRatingChanged each build a new one before sending.
     */
    private Message message =new Message();
    /**
     * what 1000 speaks msg.obj as text through SpeechUtils, and what 102 shows a toast. Any other
     * code is ignored.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1000:
                    SpeechUtils.getInstance(getApplicationContext()).speak(msg.obj.toString());
                    break;
                case 102:
                    toast("校验成功");
            }
        }
    };


    /**
     * Taken from the launching intent. When true, starting reuses DeviceTrainActivity.instance
     * instead of opening a new screen.
     */
    private Boolean inTrain;
    // 1：计数模式，2：计时模式，3：自由模式
    private int runway = 1;

    /**
     * Reloaded whenever the grade changes and again on start, so it always follows the latest
     * difficulty.
     */
    public List<CourseItem> courseItems=null;
    @Override
    public int getLayoutId() {
        return R.layout.device_detail_activity;
    }

    @Override
    public void initData() {
        message.what=1000;
        Intent starter = getIntent();
        // -1 means the caller passed no course. In that case the course from the last saved
        // parameters is used below.
        Long courseId = starter.getLongExtra("courseId",-1);

        prefs = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        lastCourseId = prefs.getLong(AppConstants. SESSION_USER_ID_KEY, 0L);
         deviceModel = prefs.getString(AppConstants.SET_DEVICE_MODEL_KEY,"");
        String chipaiWay = prefs.getString(AppConstants.SET_CHIPAI_WAY_KEY, "right");
        int lastCourseGrade = prefs.getInt(AppConstants.LAST_COURSE_GRADE_KEY,1);
        // Set before the listener is attached, so restoring the saved grade does not reach
        // onRatingChanged from here.
        difficultyRatingBar.setGrade(lastCourseGrade);
        this.difficultyRatingBar.setOnRatingBarChangeListener( this);
        dbHelper = new DatabaseHelper(this,
                "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION);

        //得到数据库实例，第一次调用的时候，数据库没有被创建，会调用，SQLiteOpenHelper的oncreate方法
        database = dbHelper.getWritableDatabase();
        DeviceParam param = CourseDao.queryDeviceParam(database, null);
        // A saved course id means a session was configured before, so its mode, ball count and
        // time are restored into the bars.
        if(param.getCourseId()!=null){
            runway=param.getQiuInterval();
            totalQiuBar.setRightText(""+param.getTimes());
            // Stored time is in seconds. For example, 1210 becomes "20分10秒", the same format the
            // start handler parses back.
            trainTimeBar.setRightText(param.getTrainTime() / 60 + "分" + param.getTrainTime()%60+"秒");
            if(courseId.equals(-1L)){
                courseId = param.getCourseId();
                course=new Course();
                course.setId(param.getCourseId());
                course.setCourseName(param.getCourseName());
            }
        }else{
            // No saved parameters, so the bars show the application defaults.
            totalQiuBar.setRightText(""+AppConstants.DEFAULT_QIU_NUM);
            trainTimeBar.setRightText(AppConstants.DEFAULT_TIME_TEXT);
        }

        // Fractional grades round up. For example, 2.5 gives difficulty 3.
        int difficulty =  (int)Math.ceil(difficultyRatingBar.getGrade());
        updateModeView();
        // Overwrites any Course built above with the full database record, including its type.
        course = CourseDao.queryCourseById(database, courseId);

        int grade = difficulty;
        // Course type 5 always loads its items at grade 1, whatever the bar shows.
        if(course.getCourseType().equals(5)){
            grade = 1;
        }
        difficultyRatingBar.setGrade(lastCourseGrade);
        // Type 2 items are loaded without a grade, and the difficulty rows stay as the layout
        // defines them. Every other type shows the difficulty rows and filters items by grade.
        if(course.getCourseType()!=2){
             findViewById(R.id.nandu_container).setVisibility(View.VISIBLE);
            findViewById(R.id.nandu_tittle_container).setVisibility(View.VISIBLE);
            courseItems = CourseDao.queryCourseItemsByExtra(database, courseId, grade);
        }else{
            courseItems = CourseDao.queryCourseItems(database, courseId);
        }

         inTrain = getIntent().getBooleanExtra("inTrain", false);

        // Highlights only the saved side. Any other stored value leaves both buttons
        // unhighlighted.
        if(chipaiWay.equals("left")){
            leftPai.setBackgroundDrawable(getDrawable(R.drawable.button_circle_green));
        }else if(chipaiWay.equals("right")){
            rightPai.setBackgroundDrawable(getDrawable(R.drawable.button_circle_green));
        }
    }

    @Override
    public void initView() {

        leftPai = findViewById(R.id.left_pai);
        rightPai=  findViewById(R.id.right_pai);
        difficultyRatingBar=findViewById(R.id.nandu_rate);
        freeModeContainer = findViewById(R.id.ziyou_container);
        timerModeContainer = findViewById(R.id.jishi_container);
        countModeContainer = findViewById(R.id.jishu_container);

        normalDrawable = getDrawable(R.drawable.set_background);
        activeDrawable = getDrawable(R.drawable.set_act_background);
        backButton = findViewById(R.id.left_btn);
        startButton = findViewById(R.id.start_device_commit);
        totalQiuBar = findViewById(R.id.select_total_qiu);
        trainTimeBar = findViewById(R.id.select_train_time);
        // Placeholder only. initData replaces it with the saved or default time.
        trainTimeBar.setRightText("20分0秒");

        loadingDialog = new WaitDialog.Builder(this)
                .setMessage(getString(R.string.common_dealing))
                .create();
        qiuPicker = new ListPickerDialog.Builder(this);


        // Every listed view is routed to onClick below.
        setOnClickListener(leftPai,rightPai, backButton, freeModeContainer, countModeContainer, timerModeContainer, startButton,totalQiuBar, trainTimeBar);

        InputTextManager.with(this)
                .setMain(startButton)
                .build();
    }

    @Override
    @NonNull
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .statusBarColor(R.color.white);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SingleClick
    @Override
    public void onClick(View view) {

        if (view == leftPai) {
            leftPai.setBackgroundDrawable(getDrawable(R.drawable.button_circle_green));
            rightPai.setBackgroundDrawable(getDrawable(R.drawable.set_val_background));
            // commit writes synchronously, so the start handler's later read sees the new side.
            prefs.edit().putString(AppConstants.SET_CHIPAI_WAY_KEY,"left").commit();
        }else if (view == rightPai) {
            rightPai.setBackgroundDrawable(getDrawable(R.drawable.button_circle_green));
            leftPai.setBackgroundDrawable(getDrawable(R.drawable.set_val_background));
            prefs.edit().putString(AppConstants.SET_CHIPAI_WAY_KEY,"right").commit();
        } else if (view == countModeContainer) {
            runway=1;
            updateModeView();
        } else if (view == timerModeContainer) {
            runway=2;
            updateModeView();
        }else if (view == freeModeContainer) {
            runway=3;
            updateModeView();
        }else if (backButton == view) {
            finish();
        } else if (view == totalQiuBar) {
            // Choosing a ball count implies count mode. QiuListener writes the picked value, from
            // 1 to 200, into totalQiuBar.
            runway=1;

            updateModeView();

            List<String> list = new ArrayList<>();
            for (int i = 1; i <= 200; i++) {
                list.add("" + i);
            }
            new ListPickerDialog.Builder(this)
                    .setItems(list)
                    .setListener(new QiuListener(DeviceDetailActivity.this))
                    .show();
        } else if (view == trainTimeBar) {
            // Choosing a time implies timer mode. There are 40 minute entries (0–39) and 61 second
            // entries (0–60). setFirstIndex(10) preselects "10分".
            runway=2;

            updateModeView();

            List firstList = new ArrayList();
            List secondList = new ArrayList();
            for (int i = 0; i < 40; i++) {
                firstList.add( i+"分");
            }
            for (int i = 0; i <= 60; i++) {
                secondList.add( i+"秒");
            }
            BaseDialog.Builder dialog = new TimeSelectDialog.Builder(this, firstList, secondList).setListener(new TimeListener(DeviceDetailActivity.this))
                    .setFirstIndex(10);
            dialog.show();
        } else if (view == startButton) {
            int difficulty =  (int)Math.ceil(difficultyRatingBar.getGrade());
            // Items are reloaded with the current difficulty so the command matches what the bar
            // shows at this moment.
            if(course.getCourseType()!=2){
                findViewById(R.id.nandu_container).setVisibility(View.VISIBLE);
                findViewById(R.id.nandu_tittle_container).setVisibility(View.VISIBLE);
                courseItems = CourseDao.queryCourseItemsByExtra(database, course.getId(), difficulty);
            }else{
                courseItems = CourseDao.queryCourseItems(database, course.getId());

            }
            // With no items, nothing is saved or sent.
            if (courseItems == null ||courseItems.size() == 0) {
                ToastUtils.show("训练课程动作无效");
                return;
            }
            try {

                // A non-numeric bar text throws here and ends in the failure toast of the catch
                // block.
                int qiuNum = Integer.valueOf(totalQiuBar.getRightText().toString());
                // "20分10秒" splits into ["20","10秒"], giving 20*60+10 = 1210 seconds. Text without
                // "分" yields one piece, so the default of 60 seconds stays.
                String[] runTime = trainTimeBar.getRightText().toString().split("分");
                int runTimeInt = 60 ;
                if (runTime.length > 1) {
                    runTimeInt =  Integer.valueOf(runTime[0]) * 60 + Integer.valueOf(runTime[1].replace("秒", ""));
                }

                // Saved before the command is built, so the next initData restores these choices
                // even if the launch below fails.
                CourseDao.saveDeviceParam(database, course.getId(), course.getCourseName(), qiuNum, runway, runTimeInt);
                String chipaiWay = prefs.getString(AppConstants.SET_CHIPAI_WAY_KEY,"right");
                String courseCMD = CommandUtils.buildCourseCommand( deviceModel, courseItems, qiuNum, runTimeInt, runway, 0,chipaiWay);
                Log.d("courseCMD",course.getCourseName()+"_"+courseCMD);
                // When already training, the running screen's own intent gets the new extras,
                // resetTraining applies them, and this screen closes to return to it.
                if (inTrain) {
                    Intent intent =  DeviceTrainActivity.instance.getIntent();
                    intent.putExtra("courseId",course.getId());
                    intent.putExtra("runway",runway);
                    intent.putExtra("qiuNum",qiuNum);
                    intent.putExtra("trainTime",runTimeInt);
                    intent.putExtra("courseCMD",courseCMD);
                    intent.putExtra("courseGrade",  difficulty);
                    DeviceTrainActivity.instance.resetTraining();


                    finish();

                } else {
                    // Otherwise a new training screen is opened with the same extras.
                    Intent intent = new Intent(getContext(), DeviceTrainActivity.class);
                    intent.putExtra("courseId",course.getId());
                    intent.putExtra("runway",runway);
                    intent.putExtra("qiuNum",qiuNum);
                    intent.putExtra("trainTime",runTimeInt);
                    intent.putExtra("courseCMD",courseCMD);
                    intent.putExtra("courseGrade",  difficulty);
                    startActivity(intent);
                }
                // Shown after either branch once the command has been handed over.
                ToastUtils.show(R.string.common_send_success);

            } catch (Exception e) {
                e.printStackTrace();

                ToastUtils.show(R.string.common_failed);
            }


        }
    }


    @Override
    public void onDestroy() {
        // The database is closed before its helper. Both were opened in initData.
        database.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Highlights the container for runway and queues its spoken name. Any value other than 1 or 2
     * is treated as free mode.
     */
    public void updateModeView(){
        message=new Message();
        message.what=1000;
        if(runway == 1){
            message.obj="计数模式";

            countModeContainer.setBackground(activeDrawable);
            timerModeContainer.setBackground(normalDrawable);
            freeModeContainer.setBackground(normalDrawable);
        }else if(runway == 2){
            message.obj="计时模式";
            countModeContainer.setBackground(normalDrawable);
            timerModeContainer.setBackground(activeDrawable);
            freeModeContainer.setBackground(normalDrawable);
        }else{
            message.obj="自由模式";
            countModeContainer.setBackground(normalDrawable);
            timerModeContainer.setBackground(normalDrawable);
            freeModeContainer.setBackground(activeDrawable);
        }
        handler.sendMessage(message);
    }

    /**
     * Lets QiuListener and TimeListener reach the private bars to write their selections.
     */
    public static CourseSettingBar getTotalQiuBar(DeviceDetailActivity activity) {
        return activity.totalQiuBar;
    }

    public static CourseSettingBar getTrainTimeBar(DeviceDetailActivity activity) {
        return activity.trainTimeBar;
    }

    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float grade, boolean fromUser) {
        message = new Message();
        message.what=1000;
        int difficulty =  (int)Math.ceil(grade);
        if(difficulty==0){
            difficultyRatingBar.setGrade(1);
            difficulty=1;
        }

        message.obj="难度等级 "+difficulty;
        try{
            // Any failure while queuing the announcement is swallowed so the item reload below
            // still runs.
            handler.sendMessage(message);
        }catch (Exception e){}

        courseItems = CourseDao.queryCourseItemsByExtra(database, course.getId(), difficulty);
    }
}
