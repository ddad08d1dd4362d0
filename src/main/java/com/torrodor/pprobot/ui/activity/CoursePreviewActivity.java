/*
 * Shows a preview of one stored course: a rotating carousel of its items with their settings, a
 * table diagram with the device's angle and ball arc, predicted landing positions, an optional
 * looping video and a favorite toggle. initView finds the views and must run before initData,
 * which reads the course, its items and the stored positions from the local SQLite database and
 * starts a background thread that posts a tick every 3200 ms. All view updates go through the
 * handler: tick -10 shows the next item and posts 0 to redraw the diagram, 99 speaks text, 1 sends
 * a fixed Bluetooth command and lays out landing positions, and 100 records a connection reported
 * by onDataReceived. The start button builds a course command from the items and the stored device
 * parameters and hands it to DeviceTrainActivity.
 */
package com.torrodor.pprobot.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.http.api.CoursePosListApi;
import com.torrodor.pprobot.http.api.CourseVideoApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.DeviceParam;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.ui.BallArcView;
import com.torrodor.pprobot.ui.BallLineView;
import com.torrodor.pprobot.ui.BallPosImageView;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.aop.SingleClick;
import com.torrodor.pprobot.app.AppActivity;
import app.course.db.AppConstants;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.CommandUtils;
import app.course.db.CourseDao;
import app.course.db.PositionClassifier;
import app.course.db.SpeechUtils;
import com.torrodor.pprobot.other.HexUtil;
import com.torrodor.pprobot.ui.dialog.WaitDialog;

import java.util.List;

/**
 * Registers itself as the Bluetooth service's listener in onResume; of the listener callbacks only
 * onDataReceived has a body.
 */
public final class CoursePreviewActivity  extends AppActivity implements BluetoothDiscoveryService.BluetoothListener {

    private VideoView videoView;
    private BaseDialog loadingDialog;
    private String videoPath = null;
    private TextView xuanText,qiupinText,qiusuText,qiushuText,courseItemText;
    private Course course= null;

    private AppCompatButton startDeviceButton,setCourseButton,videoCourseButton;
    private Drawable favoritedIcon;
    private Drawable favoriteIcon;

    private BallLineView ballLineView;
    /**
     * Index of the next item the tick shows; written both by the handler and by the background
     * thread, which resets it to 0 on any exception, and wrapped back to 0 after the last item.
     */
    private int currentIndex=0;
    /**
     * Items of the course, reloaded in initData, onResume and the start button; type-2 courses
     * load all items, other types only those for the current grade.
     */
    public List<CourseItem> courseItems;

    private CourseItem currentItem;
    private BallPosImageView ballPosImageView;

    /**
     * The nine position buttons in order, so index i carries label i+1 and a devicePos of p maps
     * to index p-1.
     */
    private int[] posButtonIds = new int[]{R.id.device_pos_btn1,R.id.device_pos_btn2,R.id.device_pos_btn3,
            R.id.device_pos_btn4,R.id.device_pos_btn5,R.id.device_pos_btn6,R.id.device_pos_btn7,R.id.device_pos_btn8,R.id.device_pos_btn9};

    private RotateDrawable rotateDrawable;
    private BallArcView ballArcView;
    /**
     * Highest RotateDrawable level; the angle-to-level formula in case 0 multiplies a 0..1
     * fraction by it.
     */
    private float maxScale = 10000f;
    /**
     * Base length ratio for the ball line; case 0 adds 1% of the ball speed, so qiusu 20 gives 0.8
     * + 0.2 = 1.0.
     */
    private float offsetRatio = 0.8f;
    /**
     * Degrees per angle step, applied to the angle minus 4 both for the icon rotation and for the
     * line direction.
     */
    private float scale = 7;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * One-based position of the device among the nine buttons; 2 unless the model string contains
     * "-mini-", when initData takes it from the course's extra number.
     */
    private int devicePos=2;
    private boolean connected = false;
    private String deviceModel;

    /**
     * Replaced in initData by the three-entry platDrawableIdsX when the model contains "-x1-"
     * after its first character.
     */
    private int[] platDrawableIds = new int[]{R.drawable.plat1, R.drawable.plat2, R.drawable.plat3,R.drawable.plat4,
            R.drawable.plat5, R.drawable.plat6, R.drawable.plat7};
    private int[] platDrawableIdsX = new int[]{R.drawable.platx1_1, R.drawable.platx1_2, R.drawable.platx1_3};

    /**
     * Created on the thread that constructs the activity, so its messages run on the UI thread;
     * this is why onDataReceived and the ticker thread post here instead of touching views.
     */
    private Handler handler = new Handler(){
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Carousel tick. With three items the index goes 0, 1, 2, 0 and so on; if the list
                // has shrunk after a reload and the index is past its end, nothing is shown and
                // the index wraps to 0.
                case -10:
                    try {
                        if (isDestroyed())return;
                        if (courseItems.size() >0){
                            if (currentIndex<courseItems.size()){
                                currentItem = courseItems.get(currentIndex);
                                courseItemText.setText("动作 " + (currentIndex + 1));
                                qiupinText.setText(currentItem.getQiupin()+"个/分钟");
                                qiushuText.setText(currentItem.getSendNum()+"个");
                                qiusuText.setText(""+currentItem.getQiusu());
                                xuanText.setText(AppConstants.spinCodeToName(getContext(), currentItem.getXuanType())+currentItem.getXuanVal());
                                // Redraws the table diagram for the item just selected (case 0).
                                handler.sendEmptyMessage(0);
                            }

                            if (currentIndex >= courseItems.size() -1)currentIndex=0;
                            else currentIndex ++;

                        }else {
                            courseItemText.setText(" ");
                        }
                    }catch (Exception e){
                        courseItemText.setText(" ");
                        currentIndex = 0;
                    }
                    break;
                // Posted by onDataReceived when the matching frame arrives; marks the device
                // connected and answers with a fixed frame.
                case 100:
                    ToastUtils.show(R.string.device_connected);
                    connected = true;
                    BluetoothDiscoveryService.getInstance().sendHex("FFFF");
                    break;
                // Posted once, 2000 ms after initData.
                case 1:
                    BluetoothDiscoveryService.getInstance().sendHex("A55A01A00337");
                    buildTrajectory();
                    break;
                // Resets all nine buttons to alternating light (even index) and dark (odd index)
                // backgrounds with their numbers, then puts the rotated device icon, without text,
                // on the device's button.
                case 0:
                    if (isDestroyed())return;
                    if (null==currentItem) break;
                    for (int i = 0; i < 9; i++) { //清空
                        Button btn;
                        if (i%2 == 0 ) {
                            btn = findViewById(posButtonIds[i]);
                            btn.setBackground(getDrawable(R.drawable.pos_item_bg_light));
                        }else {
                            btn = findViewById(posButtonIds[i]);
                            btn.setBackground(getDrawable(R.drawable.pos_item_bg_dark));
                        }
                        btn = findViewById(posButtonIds[i]); btn.setText(""+(i+1));
                        if (i == devicePos-1){
                            btn = findViewById(posButtonIds[i]); btn.setText("");
                            findViewById(posButtonIds[i]).setBackground(rotateDrawable);
                        }
                    }
                    // RotateDrawable maps level 0..10000 linearly onto -25..25 degrees, so the
                    // angle, shifted by 4 and scaled by 7 into degrees, is turned into a level.
                    // For example, angle 4 gives 0 degrees, level 5000.
                    rotateDrawable.setLevel( (int)(((currentItem.getAngle()-4)*scale + 25) / 50 * maxScale));
                    ballArcView.setDevicePos(devicePos);
                    ballLineView.setDevicePos(devicePos);
                    ballArcView.setOffset(currentItem.getHudu());
                    // Direction is the same scaled angle as the icon, length grows with ball speed
                    // and the curve comes from hudu; the arc view then draws to the computed end
                    // point.
                    PointF endPoint = ballLineView.computeEndPoint((currentItem.getAngle()-4)*scale, offsetRatio+ currentItem.getQiusu() *.01f , currentItem.getHudu());
                    ballArcView.setEndLength(endPoint);
                    Log.d("targetCourseItem", currentItem.getHudu() + "====");
                    break;

                // Speaks the text in msg.obj; used for the course name at start and for favorite
                // changes.
                case 99:
                    SpeechUtils.getInstance( getApplicationContext()).speak(msg.obj.toString());
                    break;

            }
        }
    };

    /**
     * Asks the server for the video URL of the course. The loading dialog is dismissed here only
     * on failure, a non-200 code or an empty URL; on success it stays until the player's prepared
     * or error listener closes it.
     */
    private void loadVideo(Long courseID){
        EasyHttp.post(this).api(new CourseVideoApi().setCourseId(courseID)).request(new HttpCallback<HttpData<String>>(this) {
            @Override
            public void onSucceed(HttpData<String> result) {
                if(result.getCode()==200){
                    videoPath = result.getData();
                    if(videoPath.isEmpty()){
                        toast("未找到该课程视频");
                        loadingDialog.dismiss();
                        return;
                    }
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoPath(videoPath);
                }else{
                    toast("未找到该课程视频");
                    loadingDialog.dismiss();
                }

            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                loadingDialog.dismiss();
            }
        });
    }
    @Override
    public int getLayoutId() {
        return R.layout.course_preview_activity;
    }

    /**
     * Grade that selects which items load; read from preferences (default 1) and forced to 1 for
     * course type 5.
     */
    private int courseGrade = 0;
    /**
     * Speech message posted once by initData; toggleFavorite builds a new one because a Message
     * already handed to the handler is recycled after dispatch and must not be sent again.
     */
    private Message message = new Message();
    /**
     * Predicts a position code for each course item from the stored course positions loaded in
     * initData.
     */
    private PositionClassifier positionClassifier = new PositionClassifier();

    @Override
    public void onError(String msg) {

    }

    @Override
    public void initData() {
        // Relies on initView having run already: videoCourseButton and the two favorite icons used
        // below are assigned there.
        message.what = 99; //播报
        Long courseId=getIntent().getLongExtra("courseId", -1);
        SharedPreferences sharedPref = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        deviceModel = sharedPref.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        // indexOf > 0 matches only when "-x1-" occurs after the first character; an empty model
        // string matches neither this check nor the "-mini-" one.
        if (deviceModel.indexOf("-x1-")>0){
            platDrawableIds = platDrawableIdsX;
        }
        courseGrade = sharedPref.getInt(AppConstants.LAST_COURSE_GRADE_KEY, 1);
        dbHelper = new DatabaseHelper(this,"ppangPhoneApp.db",null, AppConstants.DATABASE_VERSION);
        database = dbHelper.getWritableDatabase();
        // Trains the classifier on all stored course positions before buildTrajectory predicts any
        // item.
        List<CoursePosListApi.Bean> posList = CourseDao.queryCoursePositions(database);
        positionClassifier.addBeans(posList);
        positionClassifier.printReport(9, 100);
        course=CourseDao.queryCourseById(database, courseId);
        Log.d("targetCOourse", ""+course);
        this.devicePos = 2;
        if (deviceModel.indexOf("-mini-")>0)this.devicePos = course.getExtraNum();
        // Type 5 always uses grade 1; type 2 loads every item regardless of grade and relabels the
        // video button.
        if (course.getCourseType().equals(5)) courseGrade = 1;
        if (course.getCourseType().equals(2)){
            videoCourseButton.setText("修改");
            courseItems = CourseDao.queryCourseItems(database, course.getId());
        }
        else courseItems = CourseDao.queryCourseItemsByExtra(database, course.getId(), courseGrade);
        getTitleBar().setTitle(course.getCourseName());
        // An orderNum of -1 marks the course as a favorite. The title bar's right icon toggles it
        // (onRightClick).
        if (course.getOrderNum()==-1){

            getTitleBar().setRightIcon(favoritedIcon);
        }
        else getTitleBar().setRightIcon(favoriteIcon);
        // Ticker thread: posts -10 every 3200 ms until the activity is destroyed; exceptions,
        // including an interrupted sleep, reset the index and the loop continues.
        new Thread(new Runnable()
        {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (isDestroyed())return;
                        handler.sendEmptyMessage(-10);
                        Thread.sleep(3200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentIndex = 0;
                    }
                }
            }
        }).start();

        // The course name is spoken after 500 ms, and the device command and trajectory follow at
        // 2000 ms.
        message.obj = course.getCourseName();
        this.handler.sendMessageDelayed(message, 500);
        this.handler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void initView() {
        videoCourseButton = findViewById(R.id.video_course_button);
        favoritedIcon = getDrawable(R.drawable.shoucang_act);
        favoriteIcon = getDrawable(R.drawable.shoucang);

        videoView = findViewById(R.id.preview_video);
        xuanText = findViewById(R.id.show_xuan);
        qiupinText = findViewById(R.id.show_qiupin);
        qiusuText = findViewById(R.id.show_qiusu);
        qiushuText = findViewById(R.id.show_qiushu);
        courseItemText = findViewById(R.id.course_item_view);

        loadingDialog = new WaitDialog.Builder(this).setMessage(getString(R.string.common_loading)).create();

        setOnClickListener(R.id.start_device_button,R.id.set_course_button, R.id.video_course_button);

        //视频相关
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once the source is prepared, which is also when the loading
                // dialog shown by toggleVideo closes.
                videoView.start();
                loadingDialog.dismiss();
            }
        });

        // Restarting in the completion listener makes the video loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start(); // 在播放完毕时重新开始播放
                loadingDialog.dismiss();
            }
        });
        // Returning true marks the error as handled, so the player shows no error dialog of its
        // own and the completion listener is not called.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 在发生错误时取消LoadingDialog并显示Toast
                loadingDialog.dismiss();
                toast("出错了");
                stopVideoPlayback();
                return true;
            }
        });
        // Wraps the device icon so case 0 can rotate it by setting a level between the -25 and 25
        // degree limits set below.
        rotateDrawable = new RotateDrawable();
        rotateDrawable.setDrawable(getDrawable(R.drawable.table_device_icon));
        rotateDrawable.setPivotX(0.5f); //以中心为轴旋转
        rotateDrawable.setPivotY(0.5f); //以中心为轴旋转
        rotateDrawable.setFromDegrees(-25);
        rotateDrawable.setToDegrees(25);
        ballArcView = findViewById(R.id.ballArcView);
        // These views get the default devicePos of 2 here; case 0 passes the course-specific value
        // on each redraw.
        ballArcView.setDevicePos(devicePos);
        ballArcView.startAnimation();
        ballLineView = findViewById(R.id.ballLineView);
        ballLineView.setDevicePos(devicePos);
        ballPosImageView = findViewById(R.id.ball_pos_img);
    }

    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onDataReceived(byte[] data, BluetoothDevice connectedDevice) {
        // Frames are compared as whole hex strings, so a frame split across reads or joined with
        // another does not match.
        String result = HexUtil.toHex(data);
        Log.d(BluetoothDiscoveryService.TAG, "receive " + result);
        // Both matches only post to the handler, because this callback may come from the Bluetooth
        // service's own thread.
        if(result.equals("A55A01A1C2F7")){
            handler.sendEmptyMessage(100);
        }
        if(result.equals("A55A01C0031F")){
            handler.sendEmptyMessage(102);

        }
    }

    @Override
    public void onDataSent(byte[] info, BluetoothDevice connectedDevice) {

    }

    @Override
    public void onConnecting(BluetoothDevice connectingDevice) {

    }

    @Override
    public void onConnected(BluetoothDevice device) {

    }

    @Override
    public void onDisconnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, String name) {

    }

    @Override
    public void onDiscoveryFinished() {

    }

    @Override
    public void onRssiUpdate(int rssiValue, BluetoothDevice connectedDevice) {

    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig().navigationBarColor(R.color.white);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRightClick(View view) {
        // The title bar's right icon toggles the favorite state.
        toggleFavorite();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.right_btn:
                toggleFavorite();
                break;
            // Reloads grade and items at tap time so the command matches the grade currently saved
            // in preferences.
            case R.id.start_device_button:
                SharedPreferences sharedPref = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
                courseGrade = sharedPref.getInt(AppConstants.LAST_COURSE_GRADE_KEY, 1);
                if (course.getCourseType().equals(5)) courseGrade = 1;
                if (course.getCourseType().equals(2)){
                    videoCourseButton.setText("修改");
                    courseItems = CourseDao.queryCourseItems(database, this.course.getId());
                }
                else courseItems = CourseDao.queryCourseItemsByExtra(database, this.course.getId(), this.courseGrade);
                DeviceParam deviceParam = CourseDao.queryDeviceParam(database, null);
                // These defaults are used unless a stored device parameter row exists.
                int runway = 3;
                int qiuNum = 100;
                int trainTime = 60;
                // A row counts as stored when its courseId is non-null; then interval, ball count
                // and training time come from it.
                if (null != deviceParam.getCourseId()){
                    runway = deviceParam.getQiuInterval();
                    qiuNum = deviceParam.getTimes();
                    trainTime = deviceParam.getTrainTime();
                }
                // Stored preference passed to the command builder, "right" when unset.
                String chipaiWay = sharedPref.getString(AppConstants.SET_CHIPAI_WAY_KEY, "right");
                // The built command string travels as an extra together with the values it was
                // built from.
                String courseCMD = CommandUtils.buildCourseCommand(deviceModel, courseItems,qiuNum, trainTime,runway, 0,chipaiWay);
                intent = new Intent(getContext(), DeviceTrainActivity.class);
                intent.putExtra("courseId", this.course.getId());
                intent.putExtra("runway", runway);
                intent.putExtra("qiuNum", qiuNum);
                intent.putExtra("trainTime", trainTime);
                intent.putExtra("courseCMD", courseCMD);
                intent.putExtra("courseGrade", this.courseGrade);
                startActivity(intent);
                break;

            case R.id.set_course_button:
                intent = new Intent(this.getContext(), DeviceDetailActivity.class);
                intent.putExtra("courseId", this.course.getId());
                startActivity(intent);
                break;
            // Opens the course detail screen with the current grade; its extra key is
            // "coursegrade", unlike "courseGrade" for the training screen.
            case R.id.video_course_button:
                intent = new Intent(this.getContext(), CourseDetailActivity.class);
                intent.putExtra("courseId", this.course.getId());
                intent.putExtra("coursegrade", this.courseGrade);
                startActivity(intent);
                break;

            case R.id.left_btn:
                finish();
                break;
            default: break;
        }
    }

    @Override
    public void onDestroy() {
        // Pending ticks and delayed messages are removed first so none touches views or the
        // database after they are closed below.
        handler.removeCallbacksAndMessages(null);
        stopVideoPlayback();
        database.close();
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only a visible video is paused here; onResume resumes it when it is visible and not
        // playing.
        if (videoView.getVisibility() == View.VISIBLE && videoView.canPause()) videoView.pause();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-registers as the service's listener each time the screen returns, so frames reach
        // this activity while it is in front.
        BluetoothDiscoveryService.getInstance().setListener(this);
        if (videoView.getVisibility() == View.VISIBLE && !videoView.isPlaying()){
            videoView.resume();
        }
        SharedPreferences sharedPref = getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // Reloads grade and items in case another screen changed the grade or edited the items.
        this.courseGrade = sharedPref.getInt(AppConstants.LAST_COURSE_GRADE_KEY, 1);
        if (course.getCourseType().equals(5)) courseGrade = 1;
        if (course.getCourseType().equals(2)){
            videoCourseButton.setText("修改");
            courseItems = CourseDao.queryCourseItems(database, this.course.getId());
        }
        else courseItems = CourseDao.queryCourseItemsByExtra(database, this.course.getId(), this.courseGrade);
    }


    /**
     * Flips orderNum between -1 (favorite) and 0, updates the icon, shows a toast and speaks the
     * same text through handler case 99.
     */
    private void toggleFavorite() {
        message = new Message();
        message.what = 99; /*播报*/
        if (this.course.getOrderNum()==-1){
            /*取消收藏*/
            CourseDao.updateCourseOrderNum(database ,this.course.getId(), 0);
            ToastUtils.show("取消收藏成功");
            message.obj = "取消收藏成功";
            handler.sendMessage(message);
            getTitleBar().setRightIcon(favoriteIcon);
        }
        else {
            /*收藏*/
            CourseDao.updateCourseOrderNum(database ,this.course.getId(), -1);
            getTitleBar().setRightIcon(favoritedIcon);
            ToastUtils.show("收藏课程成功");
            message.obj = "收藏课程成功";
            handler.sendMessage(message);
        }
        // Re-reads the course so the next toggle sees the new orderNum.
        this.course = CourseDao.queryCourseById(database, this.course.getId());
    }
    /**
     * Exceptions from stopping are printed and swallowed, so onDestroy and the error listener
     * carry on.
     */
    private void stopVideoPlayback() {
        try {
            this.videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides a visible video; otherwise shows it directly when a URL is already known, or shows the
     * loading dialog and fetches it first.
     */
    private void toggleVideo() {
        if (videoView.getVisibility() == View.VISIBLE) {
            this.videoView.setVisibility( View.GONE);
        }else {
            /* 视频没有准备好 */
            if (null == videoPath || videoPath.isEmpty())
            {
                loadingDialog.show();
                loadVideo(this.course.getId());
            }
            else videoView.setVisibility( View.VISIBLE);
        }
    }

    /**
     * Clears earlier balls, predicts a position code for each item and stores it on the item, then
     * adds one ball per predicted item and starts the view's automatic switching.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void buildTrajectory() {
        /* first clear screen */
        this.ballPosImageView.clearBalls();
        /* build positions carousel; */
        for(CourseItem courseItem : this.courseItems){
            Integer posCode = positionClassifier.predict(courseItem);
            courseItem.setPosCode(posCode);
            Log.d("posCode", courseItem.getPosCode()+"=" + posCode);
            // No stored positions (course_pos empty) give no prediction and no ball.
            if (posCode == null) continue;
            // The view takes a zero-based index, so code 1 becomes ball index 0.
            this.ballPosImageView.addRightBall(posCode-1, courseItem.getQiuCode());
        }
        this.ballPosImageView.setTrajectoryEnabled(true);
        this.ballPosImageView.startAutoSwitch();
    }


}
