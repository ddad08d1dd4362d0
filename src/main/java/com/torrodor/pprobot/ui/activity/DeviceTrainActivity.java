/*
 * Runs one training session with a Bluetooth ball device: initData registers the screen as the
 * service's listener and calls initTraining, which reads the course and targets from intent
 * extras, loads the course row from SQLite, saves it to shared preferences as the last course,
 * announces it by speech and sends the course command 500 ms later. Button clicks send fixed hex
 * frames and queue spoken feedback. The handler is the one place where delayed frames, toasts,
 * speech and button visibility changes run; device replies from onDataReceived reach it as codes
 * 102 and 103. Timer mode counts seconds through a self-reposting -20 message until the target,
 * then a dialog either restarts the session or ends it. isRunning, isSuspended, mode and
 * elapsedCount are shared by the click handler, the handler and initTraining.
 */
package com.torrodor.pprobot.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.AppActivity;
import app.course.db.AppConstants;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.CourseDao;
import com.torrodor.pprobot.other.HexUtil;
import app.course.db.SpeechUtils;
import com.torrodor.pprobot.ui.dialog.MessageDialog;

/**
 * Of the listener callbacks, only onDataReceived does any work; the rest are empty.
 */
public final class DeviceTrainActivity extends AppActivity implements BluetoothDiscoveryService.BluetoothListener{

    /**
     * Values of the "runway" extra: 1 shows the count panel with a ball target, 2 shows the timer
     * panel and starts the one-second tick, and any other value, including the -1 default, shows
     * the free panel.
     */
    private static final int MODE_COUNT = 1;
    private static final int MODE_TIMER = 2;
    private ImageView leftBtn;
    private TextView headerTitle;
    /**
     * Small codes send device frames, 102 and 103 answer device replies, 1000 speaks msg.obj, and
     * negative codes drive the timer and the button layout; everything here runs in the order it
     * was posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0: //操作成功
                    BluetoothDiscoveryService.getInstance().sendHex("A55A01A00337");
                    ToastUtils.show("操作成功");
                    break;
                case 1: //发送课程指令
                    BluetoothDiscoveryService.getInstance().sendHex(courseCmd);
                    ToastUtils.show("课程指令发送成功");
                    break;
                case 2: //设备启动
                    BluetoothDiscoveryService.getInstance().sendHex("A55A01880329");
                    ToastUtils.show("设备启动");
                    break;
                case 102:
                    // isRunning is true only from the end of initTraining until the first
                    // acknowledgement or button press, so the first acknowledgement after a course
                    // command is answered with the case-2 frame and every later one with the
                    // case-0 frame, each 500 ms later.
                    if(isRunning){
                        isRunning = false;
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                    else{
                        handler.sendEmptyMessageDelayed(0, 500);}
                    break;
                case 103:
                    ToastUtils.show(getString(R.string.device_cmd_failed));
                    break;
                case 1000://播报
                {
                    SpeechUtils.getInstance(getApplicationContext()).speak(msg.obj.toString());
                    break;
                }
                case -10://设备连接失败
                    ToastUtils.show("设备连接失败");
                    break;
                case -20://计时自增
                    // Breaking without re-posting ends the tick chain, so a non-timer mode never
                    // keeps a clock running.
                    if (mode != MODE_TIMER){
                        break;
                    }
                    // While suspended the tick keeps re-posting but the count and display freeze,
                    // so resuming continues from the same second.
                    if (!isSuspended){
                        elapsedCount++;
                        countTimeView.setText(formatTime(elapsedCount));
                    }
                    // The target check runs even while suspended. With trainTime 90 the dialog
                    // opens on the 90th counted tick, shown as 00:01:30; a missing trainTime extra
                    // leaves -1, so the first tick already ends the session.
                    if (elapsedCount >= targetTime){
                        startButton.startAnimation(enlargeAnimation);
                        stopButton.startAnimation(enlargeAnimation);
                        suspendButton.startAnimation(shrinkAnimation);
                        // This branch posts no further -20, so the clock stays stopped while the
                        // dialog is open.
                        handler.sendEmptyMessageDelayed(-90,1000);
                        new MessageDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setTitle(R.string.common_operate)
                                .setMessage("本次训练结束，是否继续？")
                                // 确定按钮文本
                                .setConfirm(getString(R.string.common_confirm))
                                .setCancel(getString(R.string.common_cancel))
                                .setListener(new MessageDialog.DialogListener() {

                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        // Same end frame as the stop button and back press, sent
                                        // before the screen closes.
                                        BluetoothDiscoveryService.getInstance().sendHex("A55A018C02EA");
                                        finish();
                                    }

                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        // mode is still 2 here, so initTraining posts no tick of
                                        // its own and the -20 posted after it is the only running
                                        // chain.
                                        elapsedCount = 0;
                                        startButton.startAnimation(shrinkAnimation);
                                        stopButton.startAnimation(shrinkAnimation);
                                        suspendButton.startAnimation(enlargeAnimation);
                                        handler.sendEmptyMessageDelayed(-91, 1000);
                                        initTraining();
                                        dialog.dismiss();
                                        handler.sendEmptyMessageDelayed(-20, 1000);
                                    }
                                })
                                .show();
                        break;
                    }
                    else {
                        handler.sendEmptyMessageDelayed(-20,1000);
                    }
                    break;
                // -90 and -91 are posted 1000 ms after the scale animations start, so the
                // visibility swap lands after the 600 ms animation has finished.
                case -90://暂停模式
                    startButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                    suspendButton.setVisibility(View.INVISIBLE);
                    break;
                case -91://发球模式
                    startButton.setVisibility(View.INVISIBLE);
                    stopButton.setVisibility(View.INVISIBLE);
                    suspendButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private TextView setQiuNumView;
    private TextView setTimeView;
    private TextView moreSetButton;
    private AppCompatButton suspendButton;
    private AppCompatButton stopButton;
    private AppCompatButton startButton;
    private AppCompatButton huduMinusButton;
    private AppCompatButton huduPlusButton;
    private AppCompatButton qiupinMinusButton;
    private AppCompatButton qiupinPlusButton;
    private Animation enlargeAnimation;
    private Animation shrinkAnimation;
    private TextView countTimeView;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private boolean isSuspended = false;
    private int mode = 0;
    private int elapsedCount = 0;
    private int targetQiuNum = 0;
    private int targetTime = 0;
    private boolean isRunning = false;
    /**
     * Taken unchanged from the "courseCMD" extra; message 1 sends it and initTraining stores it as
     * the last course command.
     */
    private String courseCmd;
    private Course course=null;
    /**
     * A Message still in the queue cannot be sent again, so each click and each initTraining
     * replace this one before setting its speech text.
     */
    private Message pendingMessage = new Message();

    /**
     * Set in initView to the most recently created screen.
     */
    public static DeviceTrainActivity instance;
    @Override
    public int getLayoutId() {
        return R.layout.device_train_activity;
    }


    @SingleClick
    @Override
    public void onClick(View view) {

        pendingMessage = new Message();
        pendingMessage.what = 1000;
        // Passes the loaded course id and inTrain to DeviceDetailActivity after sending the end
        // frame; this screen is not finished.
        if (view == moreSetButton) {
            isRunning = false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A018C02EA");
            Intent intent = new Intent(getContext(), DeviceDetailActivity.class);
            intent.putExtra("courseId",course.getId());
            intent.putExtra("inTrain",true);
            startActivity(intent);
        } else if (view == leftBtn) {
            isRunning = false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A018C02EA");
            finish();
        } else if (view == huduMinusButton) {
            isRunning = false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A0172836A");
            pendingMessage.obj = "弧度减";
            handler.sendMessage(pendingMessage);

        }else if (view == huduPlusButton) {
            isRunning = false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A0171C36B");
            pendingMessage.obj = "弧度加";
            handler.sendMessage(pendingMessage);
        }else if (view == qiupinMinusButton){
            isRunning = false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A01740368");
            pendingMessage.obj = "球频减";
            handler.sendMessage(pendingMessage);
        }else if (view == qiupinPlusButton){
            isRunning = false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A017342AA");
            pendingMessage.obj = "球频加";
            handler.sendMessage(pendingMessage);
        }
        else if (view == suspendButton) {

            // Shows the paused layout and sets isSuspended, which freezes the timer count without
            // stopping its tick.
            startButton.startAnimation(enlargeAnimation);
            stopButton.startAnimation(enlargeAnimation);
            suspendButton.startAnimation(shrinkAnimation);
            handler.sendEmptyMessageDelayed(-90, 1000);
            isRunning = false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A0181C32F");
            isSuspended = true;
            pendingMessage.obj = "暂停发球";
            handler.sendMessage(pendingMessage);
        }else if (view == stopButton) {
            // onDestroy removes only -20 messages, so this queued announcement is still handled
            // after finish.
            pendingMessage.obj = "停止发球";
            handler.sendMessage(pendingMessage);
            isRunning = false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A018C02EA");
            finish();

        }else if (view == startButton) {
            // Clearing isSuspended lets the already running tick count again; no new -20 is posted
            // here.
            pendingMessage.obj = "开始发球";
            handler.sendMessage(pendingMessage);
            suspendButton.startAnimation(enlargeAnimation);
            stopButton.startAnimation(shrinkAnimation);
            startButton.startAnimation(shrinkAnimation);
            handler.sendEmptyMessageDelayed(-91, 1000);
            isRunning = false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A018342EE");
            isSuspended = false;
        }
    }
    @Override
    public void onBackPressed(){
        isRunning = false;
        BluetoothDiscoveryService.getInstance().sendHex("A55A018C02EA");
        finish();
    }
    @Override
    public void initView() {
        // Both animations scale around the view centre between 1% and full size over 600 ms; the
        // same two instances are shared by all three buttons.
        enlargeAnimation=new ScaleAnimation(0.01f,1.0f,0.01f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        enlargeAnimation.setDuration(600);
        shrinkAnimation =new ScaleAnimation(1.0f,0.01f,1.0f,0.01f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        shrinkAnimation.setDuration(600);

        setQiuNumView = findViewById(R.id.set_qiunum_view);
        setTimeView = findViewById(R.id.set_time_view);
        moreSetButton = findViewById(R.id.more_set_btn);
        countTimeView = findViewById(R.id.count_time_view);
        suspendButton = findViewById(R.id.suspend_button);
        stopButton = findViewById(R.id.stop_button);
        startButton = findViewById(R.id.start_button);
        huduMinusButton = findViewById(R.id.hudu_jian);
        huduPlusButton = findViewById(R.id.hudu_jia);
        qiupinMinusButton = findViewById(R.id.qiupin_jian);
        qiupinPlusButton = findViewById(R.id.qiupin_jia);

        leftBtn = findViewById(R.id.left_btn);
        headerTitle = findViewById(R.id.header_title);

        setOnClickListener(leftBtn,moreSetButton,suspendButton,startButton, stopButton,huduMinusButton,huduPlusButton,qiupinMinusButton,qiupinPlusButton);
        instance = this;
    }
    /**
     * Switches to the serving layout and re-reads the current intent through initTraining; it
     * posts no tick and leaves isSuspended as it was, so in timer mode a clock starts only if mode
     * was not already 2.
     */
    public void  resetTraining() {
        startButton.startAnimation(shrinkAnimation);
        stopButton.startAnimation(shrinkAnimation);
        suspendButton.startAnimation(enlargeAnimation);
        handler.sendEmptyMessageDelayed(-91, 1000);
        initTraining();
    }
    @Override
    public void initData() {
        // The listener is set before initTraining queues the course command, so the device's
        // acknowledgement reaches onDataReceived.
        BluetoothDiscoveryService.getInstance().setListener(this);
        initTraining();
    }
    private void initTraining(){
        pendingMessage = new Message();
        pendingMessage.what = 1000;
        elapsedCount = 0;
        SharedPreferences pref = getSharedPreferences(AppConstants.SESSION_PREF_NAME, MODE_PRIVATE);
        // initTraining can run several times per screen, so the previous helper is closed before a
        // new one opens the database.
        if (dbHelper != null) dbHelper.close();
        dbHelper = new DatabaseHelper(this, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION);
        database = dbHelper.getWritableDatabase();
        courseCmd = getIntent().getStringExtra("courseCMD");
        // Missing extras default to -1, except courseGrade, which defaults to 1.
        Long courseId = getIntent().getLongExtra("courseId", -1);
        course = CourseDao.queryCourseById(database, courseId);
        int runway = getIntent().getIntExtra("runway", -1);
        targetQiuNum = getIntent().getIntExtra("qiuNum", -1);
        targetTime = getIntent().getIntExtra("trainTime", -1);
        int grade = getIntent().getIntExtra("courseGrade", 1);
        // Course type 5 always uses grade 1 for both the announcement and the saved preferences;
        // type 2 leaves the grade out of the announcement.
        if (course.getCourseType().equals(5)){
            grade = 1;
        }
        // The previous mode is checked before it is overwritten below, so a repeat call in timer
        // mode starts no second tick chain, which would count twice per second.
        if (mode != MODE_TIMER){
            if (runway == MODE_TIMER){
                handler.sendEmptyMessage(-20);
            }
        }
        if (course.getCourseType() == 2) {
            pendingMessage.obj = "当前训练课程为  " + course.getCourseName();
        } else {
            pendingMessage.obj = "当前训练课程为  " + course.getCourseName() + " 难度等级 " + grade;
        }
        pendingMessage.obj = pendingMessage.obj + "  ";
        mode = runway;
        findViewById(R.id.jishu_container).setVisibility(View.GONE);
        findViewById(R.id.jishi_container).setVisibility(View.GONE);
        findViewById(R.id.ziyou_container).setVisibility(View.GONE);
        // The chosen panel and its target are appended to the announcement; for example, timer
        // mode with trainTime 300 shows and speaks 00:05:00.
        if (mode == MODE_COUNT) {
            findViewById(R.id.jishu_container).setVisibility(View.VISIBLE);
            setQiuNumView.setText("目标："+targetQiuNum);
            pendingMessage.obj = pendingMessage.obj +"  计数模式   目标："+targetQiuNum;
        } else if (mode == MODE_TIMER) {
            findViewById(R.id.jishi_container).setVisibility(View.VISIBLE);
            setTimeView.setText("目标："+formatTime(targetTime));
            pendingMessage.obj = pendingMessage.obj +"  计时模式   目标："+formatTime(targetTime);
        } else {
            findViewById(R.id.ziyou_container).setVisibility(View.VISIBLE);
            pendingMessage.obj = pendingMessage.obj +"  自由模式  ";
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(AppConstants.LAST_COURSE_NAME_KEY, course.getCourseName());
        editor.putLong(AppConstants.LAST_COURSE_ID_KEY, course.getId());
        editor.putString(AppConstants.LAST_COURSE_CMD_KEY, courseCmd);
        editor.putInt(AppConstants.LAST_COURSE_RUNWAY_KEY, mode);
        editor.putInt(AppConstants.LAST_COURSE_QIU_NUM_KEY, targetQiuNum);
        editor.putInt(AppConstants.LAST_COURSE_TRAIN_TIME_KEY, targetTime);
        editor.putInt(AppConstants.LAST_COURSE_GRADE_KEY, grade);
        // commit writes synchronously, so the last-course values are stored before the
        // announcement and the command are queued.
        editor.commit();
        headerTitle.setText(course.getCourseName());
        // Set just before the course command goes out 500 ms later, so the device's first
        // acknowledgement triggers the case-2 frame.
        isRunning=true;
        handler.sendMessage(pendingMessage);
        handler.sendEmptyMessageDelayed(1,500);

    }
    /**
     * Each field is padded to two digits and hours are not capped: 3725 gives 1 hour, 125 s left
     * gives 2 minutes and 5 seconds, "01:02:05"; 360000 gives "100:00:00".
     */
    public String formatTime(int rawSeconds) {
        int hours = rawSeconds / 3600; // 1小时 = 3600秒
        int minutes = (rawSeconds % 3600) / 60;
        int seconds = rawSeconds % 60;
        return (hours < 10 ? "0" + hours : hours) + ":" +
                (minutes < 10 ? "0" + minutes : minutes) + ":" +
                (seconds < 10 ? "0" + seconds : seconds);
    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                .statusBarColor(R.color.white);

    }
    @Override
    public void onConnected(BluetoothDevice device) {

    }

    @Override
    public void onDisconnected(BluetoothDevice device) {

    }

    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onDiscoveryFinished() {

    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, String record) {

    }

    @Override
    public void onDataReceived(final byte[] data, BluetoothDevice device) {
        // Replies are compared as whole hex strings; any other frame is only logged. Matches are
        // handed to the handler, which does the view and send work.
        String hexData = HexUtil.toHex(data);
        Log.d(BluetoothDiscoveryService.TAG, "receive " + hexData);
        if (hexData.equals("A55A01C0031F")){
            handler.sendEmptyMessage(102);
        }
        if (hexData.equals("A55A01CE82DB")){
            handler.sendEmptyMessage(103);
        }

    }

    @Override
    public void onDataSent(byte[] data, BluetoothDevice device) {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void onRssiUpdate(int rssi, BluetoothDevice device) {

    }

    @Override
    public void onConnecting(BluetoothDevice device) {

    }
    /**
     * @param requestCode   请求码
     * @param resultCode    结果码
     * @param data          数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The timer tick ends with the screen.
        handler.removeMessages(-20);
        // Closes the helper last opened by initTraining, which initData always runs.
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

}
