/*
 * Edits the ball actions (CourseItem rows) of one stored course. Seek bars, plus/minus buttons and
 * pickers write straight into the selected item, and the same values drive a path preview
 * (ballArcView, ballLineView) and a court image with one ball per action (ballPosImage). Items
 * come from a local SQLite database through CourseDao: loadCourseItems replaces courseItems and
 * rebuilds the list adapter, and selectCourseItem pushes the chosen item's values back into every
 * control. Most view work is posted to the single handler by message code, including speech, the
 * delayed finish and replies from BluetoothDiscoveryService, which also carries test commands
 * built by CommandUtils. initData reads views that initView looks up, so initView has to run
 * first.
 */
package com.torrodor.pprobot.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.AppApplication;
import com.torrodor.pprobot.http.api.CourseItemsApi;
import com.torrodor.pprobot.http.api.CoursePosListApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.ui.BallArcView;
import com.torrodor.pprobot.ui.BallLineView;
import com.torrodor.pprobot.ui.BallPosImageView;
import com.torrodor.pprobot.widget.CircleSeekBar;
import com.torrodor.pprobot.widget.SimpleRatingBar;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.manager.InputTextManager;
import app.ui.adapter.PingpangListAdapter;
import com.torrodor.pprobot.ui.dialog.InputDialog;
import com.torrodor.pprobot.ui.dialog.WaitDialog;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import com.torrodor.pprobot.ui.dialog.ListPickerDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;
import app.course.db.AppConstants;
import com.torrodor.pprobot.other.DatabaseHelper;
import app.course.db.CourseDao;
import app.course.db.PositionClassifier;
import app.course.db.CommandUtils;
import com.torrodor.pprobot.other.HexUtil;
import app.course.db.SpeechUtils;
import app.home.CourseDetailFinishListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listeners it registers on itself: the seek bars in initView, the rating bar in
 * initView, the Bluetooth service in onResume, and the circular side-spin bar, which is registered
 * only in voliMode.
 */
public final class CourseDetailActivity extends AppActivity implements
        SeekBar.OnSeekBarChangeListener,
        SimpleRatingBar.OnRatingBarChangeListener,
        BluetoothDiscoveryService.BluetoothListener,CircleSeekBar.OnScaleClickListener {
    private RotateDrawable launchAngleDrawable;
    private TextView launchAngleText;
    private ImageView robotHeadImage;
    private TextView pingpangDecrease;
    private TextView pingpangIncrease;
    private AppCompatButton singleTestButton;
    private AppCompatButton groupTestButton;
    private AppCompatButton ballPosBtn1;
    private AppCompatButton ballPosBtn2;
    private AppCompatButton ballPosBtn3;
    private AppCompatButton ballPosBtn4;
    private AppCompatButton ballPosBtn5;
    private AppCompatButton ballPosBtn6;
    private AppCompatButton ballPosBtn7;
    private AppCompatButton ballPosBtn8;
    private AppCompatButton ballPosBtn9;

    private Drawable darkItemBackground;
    private Drawable lightItemBackground;
    private Drawable selectedItemBackground;

    private TextView curveText;
    private LinearLayout difficultyContainer;

    private LinearLayout angleContainer;
    private LinearLayout sideSpinContainer;
    private TextView numberText;
    /**
     * Replaced as a whole by loadCourseItems with whatever CourseDao returns. courseItem should
     * point into this list, and a new adapter is built after each replacement because the old
     * adapter still holds the previous list.
     */
    private List<CourseItem> courseItems = new ArrayList<>();
    private LinearLayout curveContainer;
    /**
     * Holds the new-course name dialog from its onShow callback; the -11 poll reads it to decide
     * whether the page should close.
     */
    private BaseDialog pendingDialog;
    private SimpleRatingBar difficultyRate;

    private RecyclerView pingpangListView;
    private TextView qiupinText;
    private SeekBar speedBar;
    private SeekBar curveBar;
    private SeekBar qiupinBar;
    private TextView speedText;
    private TextView rotationText;
    private SeekBar rotationBar;
    private AppCompatButton backSpinButton;
    private AppCompatButton topSpinButton;

    private AppCompatButton flatButton;
    private RotateDrawable robotHeadDrawable;
    private SeekBar angleBar;
    private BallLineView ballLineView;
    private BallArcView ballArcView;
    private BallPosImageView ballPosImage;
    private AppCompatButton saveCourseButton;
    private AppCompatButton testStopButton;
    private List<AppCompatButton> ballPosButtons = new ArrayList<>();
    /**
     * Filled in initData with the stored position rows. predict gives each item a 1-based position
     * code or null, and drawBallPositions and selectCourseItem store the result as posCode.
     */
    private PositionClassifier positionClassifier = new PositionClassifier();

    /**
     * Divisor in the step-to-angle formula (step-1)/angleRange*42-21. It is 100 by default and 6
     * when not in voliMode, where the bar runs 1..7, so steps 1..7 span six intervals from -21 to
     * 21.
     */
    private float angleRange;
    private int blackTextColor;
    private int whiteColor;

    private Drawable activeBackground;
    private Drawable inactiveBackground;
    private BaseDialog loadingDialog;
    private  DatabaseHelper dbHelper;
    private  ListPickerDialog.Builder menuDialogBuilder;
    /**
     * Starts as an empty Course whose id is null. The -11 poll treats a null id as "no course
     * stored yet" until the new-course path or the loading branch replaces this object.
     */
    private  Course course=new Course();
    /**
     * The selected action, or null when nothing is selected or the list is empty. Every editor
     * returns early on null before writing into it.
     */
    private CourseItem courseItem;
    /**
     * Set in initData from the stored device model text. voliMode is set when the text contains
     * voli, and miniMode when it contains voli-mini, so miniMode always comes with voliMode.
     * voliMode switches cexuan between a 0..100 scale and a -2..2 scale.
     */
    private boolean voliMode;
    private boolean miniMode;
    /**
     * Set just before a test command is sent. stopTest clears it, and so does the first matching
     * reply handled in case 102, so that reply is acted on once per test.
     */
    private boolean testRunning=false;
    /**
     * Built only in the loading branch of initData. For a new course it stays null until initData
     * runs a second time after the course is created.
     */
    private List<String> sideSpinNames;
    private List<String> spinTypeNames;
    private int defaultStep;
    private float speedStep;
    private float maxScale;
    private float offsetRatio;
    /**
     * True until the first non-empty load. That load schedules the one-time auto-select walk, and
     * later loads reselect directly.
     */
    private boolean firstLoad;
    /**
     * Robot position 1..9 given to both path views. It defaults to 2. It is replaced by the
     * course's extraNum when the device model contains -mini-, and by the device position buttons
     * in miniMode.
     */
    private int devicePos;
    private  int []ballPosButtonIds=new int[]{R.id.ball_pos_btn1
            ,R.id.ball_pos_btn2,R.id.ball_pos_btn3,R.id.ball_pos_btn4,R.id.ball_pos_btn5
            ,R.id.ball_pos_btn6,R.id.ball_pos_btn7,R.id.ball_pos_btn8,R.id.ball_pos_btn9};
    private int []devicePosButtonIds=new int[]{R.id.device_pos_btn1
            ,R.id.device_pos_btn2,R.id.device_pos_btn3,R.id.device_pos_btn4,R.id.device_pos_btn5
            ,R.id.device_pos_btn6,R.id.device_pos_btn7,R.id.device_pos_btn8,R.id.device_pos_btn9};



    private  CircleSeekBar sideSpinBar;
    /**
     * Message code posted by the speed bar. The handler matches the same value through the literal
     * case 703, so the two must stay equal.
     */
    private final int speedChangedWhat;
    /**
     * Message whose what is 1000, which routes its obj text to speech. A new instance is created
     * before each use because Android refuses to send a Message that is already queued.
     */
    private Message pendingMessage = new Message();
    private static final int MSG_REFRESH_BALLS=601;
    private static final int MSG_ANGLE_CHANGED=701;
    private static final int MSG_POS_CHANGED=702;
    private static final int MSG_AUTO_CLICK=801;
    private  SharedPreferences preferences;
    /**
     * Writable handle from dbHelper, shared by every CourseDao call in this class. It is closed
     * together with dbHelper in onDestroy.
     */
    private  SQLiteDatabase database;
    /**
     * Device model text. It stays empty until an existing course is loaded, and it is scanned with
     * indexOf > 0, so a match starting at the first character does not count.
     */
    private  String deviceInfo;
    /**
     * Difficulty level that picks which item set of a course other than type 2 is loaded and
     * deleted. It is taken from the rating bar, the intent or the stored last grade, and forced to
     * 1 for type 5.
     */
    public int grade;
    {
        // Defaults are set in an instance initializer. It runs before any constructor body and
        // therefore before initView and initData read these fields.
        speedChangedWhat=703;
        deviceInfo="";
        grade=1;
        speedStep=4;
        defaultStep=10;
        maxScale=10000;
        offsetRatio=0.8f;
        angleRange=100;
        firstLoad=true;
        devicePos=2;
    }
     /**
      * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
      * creates the activity. Bluetooth callbacks and delayed jobs post codes here rather than
      * touching views themselves.
      */
     private final Handler handler = new Handler() {
        @RequiresApi(api = 24)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Scheduled 200 ms after each loadCourseItems, so the court image is rebuilt from
                // the freshly loaded list.
                case -1:
                    drawBallPositions();
                    break;
                // Draws the robot position and the path of the selected action; the angle maps
                // onto degrees as in MSG_ANGLE_CHANGED.
                case 0:
                    ballArcView.setDevicePos(devicePos);
                    ballLineView.setDevicePos(devicePos);
                    // The device position is applied even with no selection. The path itself needs
                    // the selected item's hudu, angle and qiusu.
                    if(courseItem==null)break;
                    ballArcView.setOffset(courseItem.getHudu());
                    // Worked example: angle 51 with angleRange 100 gives 50/100*42-21 = 0. qiusu
                    // 50 gives 0.8+0.5 = 1.3 as the second argument. The value returned by
                    // computeEndPoint becomes the arc's end length.
                    ballArcView.setEndLength(ballLineView.computeEndPoint(((float) (courseItem.getAngle()-1)) / angleRange * 42 - 21,
                            offsetRatio + courseItem.getQiusu() * .01f, courseItem.getHudu()));
                    break;
                // Posted by onDataReceived for the frame A55A01A1C2F7. It shows a toast and
                // answers with the frame FFFF.
                case 100:
                    ToastUtils.show(R.string.device_connected);
                    BluetoothDiscoveryService.getInstance().sendHex("FFFF");
                    break;
                // Posted for the frame A55A01C0031F. It acts only while a test runs and clears the
                // flag before sending, so repeated frames send the follow-up frame only once.
                case 102:
                    if(testRunning==false)return ;
                    testRunning=false;
                    BluetoothDiscoveryService.getInstance().sendHex("A55A01880329");
                    break;
                // Delayed finish scheduled by onBackPressed after it has stopped the test and
                // saved.
                case -99:
                    finish();
                    break;
                // Selects slot 1, 2, … up to the list size, 100 ms apart, and the last slot
                // selected stays selected. Example: 3 items select 1, 2, then 3, and the walk
                // stops because 3 is not below 3. Each selection pushes that item through the seek
                // bars, whose callbacks place its ball on the court image.
                case MSG_AUTO_CLICK:
                    int autoPos = (int) msg.obj;
                    Log.d("POS_AUTOCLI","="+autoPos);
                    selectCourseItem(autoPos);
                    if(autoPos<CourseDetailActivity.this.courseItems.size()){
                        Message newMsg=new Message();
                        newMsg.what=MSG_AUTO_CLICK;
                        newMsg.obj=autoPos+1;
                        CourseDetailActivity.this.handler.sendMessageDelayed(newMsg,100);
                    }
                    break;
                // Polls every 200 ms while pendingDialog is set and no course is stored yet. The
                // page closes when the course id is still null (nothing stored yet) and the name
                // dialog is no longer showing. This relies on the initial new Course() having a
                // null id.
                case -11:
                    if(CourseDetailActivity.this.pendingDialog==null)return;
                    if(CourseDetailActivity.this.course.getId()==null
                            && !CourseDetailActivity.this.pendingDialog.isShowing()) {
                        CourseDetailActivity.this.finish();
                    }
                    else if(CourseDetailActivity.this.course.getId()==null) {
                        CourseDetailActivity.this.handler.sendEmptyMessageDelayed(-11, 200);
                    }
                    break;
                case 1:
                    // Dismisses the loading dialog first. It reports success for A55A01C0031F and
                    // failure for any other text, except A55A01A1C2F7, which produces no toast.
                    CourseDetailActivity.this.loadingDialog.dismiss();
                    String jsonStr=msg.obj.toString();
                    if(jsonStr.equals("A55A01C0031F")){
                        ToastUtils.show(R.string.common_success);
                    }
                    else if(!jsonStr.equals("A55A01A1C2F7")){
                        ToastUtils.show(R.string.common_failed);
                    }
                    break;
                case 1000:
                    // Speaks the message text. The test buttons, the stop button and the loading
                    // branch of initData post here with what 1000.
                    SpeechUtils.getInstance(CourseDetailActivity.this.getApplicationContext())
                            .speak(msg.obj.toString());
                    break;
                case MSG_POS_CHANGED:
                    // Turns hudu into a ball distance on the court image, using integer division
                    // of its width. Example: width 800 and hudu 10 give (20+10)*10+200 = 500, and
                    // hudu -20 gives 0*10+200 = 200.
                    int huduStep = (int) msg.obj;
                    Log.d("POS_CHANGE","=huduStep"+(20+huduStep)*(ballPosImage.getWidth()/50));
                    ballPosImage.setBallDistance(courseItem.getQiuCode(),
                            (20+huduStep)*(ballPosImage.getWidth()/80)+ballPosImage.getWidth()/4);
                    // The refresh copies the new placement back into the selected item so that
                    // saving keeps it.
                    handler.sendEmptyMessage(MSG_REFRESH_BALLS);
                    break;
                case MSG_ANGLE_CHANGED:
                    int angleStep = (int) msg.obj;
                    // Example with angleRange 6: step 4 gives 3/6*42-21 = 0 and step 7 gives 21.
                    // With angleRange 100, step 1 gives -21 and step 101 gives 21.
                    float angle = (((float) (angleStep-1)) / angleRange) * 42 -21;
                    Log.d("ANGLE_CHANGE","=angleStep"+angleStep);
                    ballPosImage.setBallAngle(courseItem.getQiuCode(), angle);
                    handler.sendEmptyMessage(MSG_REFRESH_BALLS);
                    break;
                // Same value as speedChangedWhat, which the speed bar posts. obj is the speed change,
                // not the new speed.
                case 703:
                    // Example: speed changing from 40 to 50 posts 10, which moves the ball by 4*10
                    // = 40. Lowering the speed posts a negative value.
                    int qiusuStep = (int) msg.obj;
                    Log.d("POS_CHANGE","=qiusuStep"+qiusuStep);
                    ballPosImage.moveBall(courseItem.getQiuCode(), speedStep*qiusuStep);
                    handler.sendEmptyMessage(MSG_REFRESH_BALLS);
                    break;
                case -10:
                    // Acts only while the loading dialog is still open; when it is, it closes the
                    // dialog and shows a failure toast.
                    if(loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        ToastUtils.show("设备连接失败");
                    }
                    break;
                case MSG_REFRESH_BALLS:
                    // Copies the ball's current angle and distance from the court image into the
                    // selected item, so saveCourseItems stores them and drawBallPositions can
                    // restore them later. Any exception, such as one from a missing selection, is
                    // printed and ignored.
                    try {
                        courseItem.setOffsetAngle(ballPosImage.getBallAngle(courseItem.getQiuCode()));
                        courseItem.setOffsetDistance(ballPosImage.getBallDistance(courseItem.getQiuCode()));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
   };
    private List<String> getDeviceNames(){
        List<String>devices=new ArrayList<>();
        ((AppApplication)getApplication()).getDevices();
        return devices;
    }
    @RequiresApi(api = 24)
    private void drawBallPositions(){
        ballPosImage.clearBalls();
        for(CourseItem item:courseItems){
            Integer pos = positionClassifier.predict(item);
            item.setPosCode(pos);
            // No stored positions (course_pos empty) give no prediction and no ball.
            if(pos==null)continue;
            int ballIndex=pos-1;
            ballPosImage.addRightBall(ballIndex,item.getQiuCode());
            Log.d("targetAngle","=getangle"+ item.getOffsetAngle()+"=getdis"+item.getOffsetDistance());
            // Stored offsets are restored only when the distance is present and non-zero and the
            // angle is present and a real number. Otherwise the ball keeps the placement
            // addRightBall gave it.
            if(item.getOffsetDistance()!=null &&
                    item.getOffsetDistance()!=0.0f
                    && item.getOffsetAngle()!=null &&
                    !item.getOffsetAngle().isNaN()) {
                ballPosImage.setBallDistance(item.getQiuCode(), item.getOffsetDistance());
                ballPosImage.setBallAngle(item.getQiuCode(), item.getOffsetAngle());
            }

        }
        ballPosImage.setAutoSwitchBall(false);
        ballPosImage.setTrajectoryEnabled(true);
        ballPosImage.startAutoSwitch();
    }
    private void highlightButton(int index){
        if(index<=0)return;
        // 还原其他按钮背景
        for(int i=0;i<ballPosButtons.size();i++){
            if(i%2==0){
                ballPosButtons.get(i).setBackgroundDrawable(lightItemBackground);
            }
            else{
                ballPosButtons.get(i).setBackgroundDrawable(darkItemBackground);
            }
        }
        ballPosButtons.get(index-1).setBackgroundDrawable(selectedItemBackground);
    }
    /**
     * Offers counts 1..30, where list position 0 means 1 ball. The plus button allows up to 50, so
     * counts above 30 can only come from it.
     */
    private void showBallNumberPicker(){
        if(this.courseItem==null){
            ToastUtils.show("未选定发球动作");
            return ;
        }
        List<String>strSends=new ArrayList<>();
        for(int i=1;i<=30;i++){
            strSends.add("发"+i+"球");
        }
        new ListPickerDialog.Builder(this)
                .setItems(strSends)
                .setListener(new ListPickerDialog.OnListener<String>() {

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String dataItem) {
                        numberText.setText((position+1)+"球");
                        CourseDetailActivity.this.courseItem.setSendNum(position+1);
                    }
                })
                .show();
    }
    private void showSideSpinPicker(){
        if(this.courseItem==null){
            ToastUtils.show("未选定发球动作");
            return ;
        }
        // Chooses from the five labels built in initData, and AppConstants turns the chosen label
        // into a cexuan code for the selected item.
        new ListPickerDialog.Builder(this)
                .setItems(sideSpinNames)
                .setListener(new ListPickerDialog.OnListener<String>() {

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }

                    @Override
                    public void onSelected(BaseDialog dialog, int position, String dataItem) {
                        courseItem.setCexuan(AppConstants.sideSpinNameToCode(getContext(), dataItem));
                    }
                })
                .show();
    }
    private void exportCourseJson(){
        if(this.courseItem==null){
            ToastUtils.show("未选定发球动作");
            return ;
        }
        loadingDialog.show();
        new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
    }
    /**
     * Clears testRunning before sending the stop frame, so a later success frame no longer
     * triggers case 102. Without a connection it only shows a toast and leaves the flag as it was.
     */
    private void stopTest(){
        if(BluetoothDiscoveryService.getInstance().isConnected()){
            testRunning=false;
            BluetoothDiscoveryService.getInstance().sendHex("A55A018C02EA");
        }
        else{
            ToastUtils.show("未连接任何设备");
        }
    }

    /**
     * flag 0 sends only the selected item with qiuNum/trainTime 5/20. Any other flag sends every item in
     * list order with 30/60. testRunning is set before sending so that the reply handled in case
     * 102 is acted on.
     */
    private void sendTestCommand(int flag){
        if(this.courseItem==null){
            ToastUtils.show("未选定发球动作");
            return ;
        }
        if(BluetoothDiscoveryService.getInstance().isConnected()){
            List<CourseItem> testItems = new ArrayList<>();
            if(flag==0){
                testItems.add(this.courseItem);
            }else{
                for(CourseItem item:this.courseItems){
                    testItems.add(item);
                }
            }
            // runway and testFlag are 1 for both kinds of test. qiuNum and trainTime are assigned
            // again just below according to flag.
            int qiuNum=5,trainTime=20,runway=1,testFlag=1;
            // Falls back to right when no setting is stored.
            String chipaiWay=preferences.getString(AppConstants.SET_CHIPAI_WAY_KEY,"right");
            testRunning=true;
            if(flag==0){
                qiuNum=5;trainTime=20;
            }else{
                qiuNum=30;trainTime=60;
            }
            // deviceInfo is still empty on a new course until initData has run its loading branch,
            // and it is passed to CommandUtils unchanged.
            String cmd = CommandUtils.buildCourseCommand(deviceInfo, testItems,qiuNum,trainTime,runway,testFlag, chipaiWay);
            BluetoothDiscoveryService.getInstance().sendHex(cmd);
        }
        else{
            ToastUtils.show("未连接任何设备");
        }
    }
    /**
     * Selects by qiuCode, not by list position. Every item is cleared and the one whose qiuCode
     * equals ballCode becomes courseItem, with its values pushed into every control. Scrolling and
     * the image target use ballCode-1, so they assume qiuCode n sits at index n-1. When nothing
     * matches, courseItem keeps its previous value.
     */
    @RequiresApi(api = 24)
    public void selectCourseItem(int ballCode){
        for(CourseItem temp:this.courseItems){
            Log.d("courseItem", temp+"");
            temp.setSelected(false);
            if(temp.getQiuCode()!=null && temp.getQiuCode().intValue()==ballCode){
                temp.setSelected(true);
                courseItem=temp;
                // setProgress fires onProgressChanged when the value changes, and that callback
                // writes the value back and posts preview messages. Because courseItem already
                // points at this item, the speed change it computes is 0 and the ball is not
                // moved.
                speedBar.setProgress(courseItem.getQiusu());
                curveBar.setProgress(courseItem.getHudu());
                // Example: qiupin 65 gives bar progress (65-30)/5 = 7, and 30 gives 0.
                qiupinBar.setProgress((courseItem.getQiupin()-30)/5);
                speedText.setText(""+courseItem.getQiusu());
                curveText.setText(""+courseItem.getHudu());
                qiupinText.setText(""+courseItem.getQiupin());
                numberText.setText(courseItem.getSendNum()+"球");
                angleBar.setProgress(courseItem.getAngle());
                launchAngleText.setText(""+courseItem.getAngle());
                // Called before the side spin is applied, because selectSpinMode resets the bar to
                // 50 and the head level to 0. The lines below then restore the item's own value;
                // with save false the stored cexuan is left alone.
                selectSpinMode(courseItem.getXuanType(),false);
                if(voliMode){
                    // In voliMode cexuan 0..100 is used as the bar value directly. The head level
                    // is (cexuan-50)*100, so 50 gives 0 and 100 gives 5000.
                    sideSpinBar.setCurProcess(courseItem.getCexuan());
                    robotHeadDrawable.setLevel((courseItem.getCexuan()-50)*100);
                }
                else {
                    // Maps cexuan -2..2 onto the 0..100 bar: -2 gives 0, -1 gives 25, 0 gives 50,
                    // 1 gives 75 and 2 gives 100. The head level then runs from -5000 to 5000.
                    float cexuanProcess = (courseItem.getCexuan() + 2.0f) / 4.0f * 100.0f;
                    int processPercent = (int)(cexuanProcess);
                    sideSpinBar.setCurProcess(processPercent);
                    robotHeadDrawable.setLevel((processPercent - 50) * 100);
                }

                rotationBar.setProgress(courseItem.getXuanVal());
                rotationText.setText(""+courseItem.getXuanVal());

                handler.sendEmptyMessageDelayed(0,1000);
                // posCode is computed on demand when drawBallPositions has not yet set it for this
                // item.
                if(this.courseItem.getPosCode()==null){
                    Integer predictPos = positionClassifier.predict(this.courseItem);
                    this.courseItem.setPosCode(predictPos);
                }
            }
        }
        // A new adapter is set on every selection, so the list reflects the changed selected
        // flags.
        PingpangListAdapter pingpangListAdapter = new PingpangListAdapter(this,this.courseItems);
        pingpangListView.setAdapter(pingpangListAdapter);
        pingpangListView.scrollToPosition(ballCode-1);
        ballPosImage.setCurrentTargetIndex(ballCode-1);
    }
    /**
     * Saves pending edits first, because loadCourseItems replaces the list with fresh rows and
     * unsaved values would be lost. At 8 items nothing is added. Type 2 courses pass -1 instead of
     * the grade. After the reload, the slot equal to the new count is selected and the list
     * scrolls to its end.
     */
    private void addCourseItem(){
        saveCourseItems();
        if(this.courseItems.size()==8){
            ToastUtils.show("每门课程最多8个发球动作");
            return ;
        }
        if(this.course.getCourseType().intValue()==2){
            CourseDao.addCourseItem(database,course.getId(),courseItems.size(),-1);
        }
        else {
            CourseDao.addCourseItem(database,course.getId(),courseItems.size(),this.grade);
        }
        loadCourseItems(course.getId());
        if (this.courseItems == null) {
            this.courseItems=new ArrayList<>();
        }
        PingpangListAdapter pingpangListAdapter = new PingpangListAdapter(this, this.courseItems);
        pingpangListView.setAdapter(pingpangListAdapter);
        if(this.courseItems.size()>0){
            selectCourseItem(this.courseItems.size());
        }
        pingpangListView.scrollToPosition(pingpangListAdapter.getItemCount()-1);
    }

    /**
     * Saves edits and refuses on an empty list, then asks for confirmation. On confirm it deletes
     * the selected item rather than the last one, by course alone for type 2 and by course and
     * grade otherwise. The reload then selects the deleted item's slot number, capped at the new
     * size.
     */
    private void confirmDeleteItem(){
        saveCourseItems();
        int length = this.courseItems.size();
        if (length == 0) {
            ToastUtils.show("没有可以删除的动作了");
            return;
        }
        new MessageDialog.Builder(CourseDetailActivity.this.getActivity())
            .setTitle(R.string.common_operate)
            .setMessage(R.string.course_item_delete_confirm)
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(new MessageDialog.DialogListener() {
                @Override
                public void onCancel(BaseDialog dialog) {

                }

                @Override
                @RequiresApi(api = 24)
                public void onConfirm(BaseDialog dialog) {
                    if(CourseDetailActivity.this.course.getCourseType().intValue()==2) {
                        CourseDao.deleteCourseItem(database, CourseDetailActivity.this.courseItem.getId(), CourseDetailActivity.this.course.getId());
                    }
                    else {
                        CourseDao.deleteCourseItemByExtra(database, CourseDetailActivity.this.courseItem.getId(), CourseDetailActivity.this.course.getId(),CourseDetailActivity.this.grade);
                    }
                    CourseDetailActivity.this.loadCourseItems(course.getId());
                }
            })
            .show();
    }
    /**
     * Requests a Course for this id through CourseItemsApi. On success it keeps the local id,
     * replaces the stored course through CourseDao, reloads the items and redraws the path after
     * 1.5 s. A response without data changes nothing, and a failure only closes the loading dialog
     * before the default failure handling.
     */
    private void showResetDialog(){
        new MessageDialog.Builder(CourseDetailActivity.this.getActivity())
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
                   EasyHttp.post(CourseDetailActivity.this)
                           .api(new CourseItemsApi().setCourseId(CourseDetailActivity.this.course.getId()))
                           .request(new HttpCallback<HttpData<Course>>(CourseDetailActivity.this) {
                               @Override
                               public void onSucceed(HttpData<Course> result) {
                                   loadingDialog.dismiss();
                                   if(result.getData()==null){
                                       ToastUtils.show("无效操作");
                                       return ;
                                   }
                                   Course course=result.getData();
                                   // The response's id is overwritten with the local one so
                                   // replaceCourse targets the row this page shows.
                                   course.setId(CourseDetailActivity.this.course.getId());
                                   CourseDao.replaceCourse(database,course);
                                   ToastUtils.show("恢复默认成功");
                                   loadCourseItems(CourseDetailActivity.this.course.getId());
                                   handler.sendEmptyMessageDelayed(0,1500);
                               }
                               @Override
                               public void onFail(Exception e) {
                                   loadingDialog.dismiss();
                                   super.onFail(e);
                               }
                           });
                }
           })
           .show();
    }
    private void showDeviceChooser(){
        List<String>devices=getDeviceNames();
        if(devices.isEmpty()){
            ToastUtils.show("未连接任何设备");
            return ;
        }else if(devices.size()==1){
            String devName = devices.get(0);
            ((AppApplication)getApplication()).getDevices();
        }else {
            new ListPickerDialog.Builder(this)
                    .setItems(devices)
                    .setListener(new ListPickerDialog.OnListener<String>() {

                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }

                        @Override
                        public void onSelected(BaseDialog dialog, final int position, String dataItem) {
                            ((AppApplication)getApplication()).getDevices();
                        }
                    })
                    .show();
        }
    }
    /**
     * Highlights one of the three spin buttons for mode -1, 0 or 1 and swaps the head image. Any
     * other mode leaves all three unhighlighted and returns before the side-spin reset. With save
     * true the item's cexuan is set to neutral, 50 in voliMode and 0 otherwise, which matches bar
     * position 50 and level 0.
     */
    private void selectSpinMode(int mode,boolean save){
        backSpinButton.setBackgroundDrawable(inactiveBackground);
        flatButton.setBackgroundDrawable(inactiveBackground);
        topSpinButton.setBackgroundDrawable(inactiveBackground);

        backSpinButton.setTextColor(blackTextColor);
        flatButton.setTextColor(blackTextColor);
        topSpinButton.setTextColor(blackTextColor);
        switch(mode){
            case -1:
                backSpinButton.setBackgroundDrawable(activeBackground);
                backSpinButton.setTextColor(whiteColor);
                robotHeadDrawable.setDrawable(getDrawable(R.drawable.robot_head_xx));
                if(save)courseItem.setCexuan(voliMode?50:0);
                break;
            case 0:
                flatButton.setBackgroundDrawable(activeBackground);
                flatButton.setTextColor(whiteColor);
                robotHeadDrawable.setDrawable(getDrawable(R.drawable.robot_head_pj));
                if(save)courseItem.setCexuan(voliMode?50:0);
                break;
            case 1:
                topSpinButton.setBackgroundDrawable(activeBackground);
                topSpinButton.setTextColor(whiteColor);
                robotHeadDrawable.setDrawable(getDrawable(R.drawable.robot_head_sx));
                if(save)courseItem.setCexuan(voliMode?50:0);
                break;
            default:
                return;
        }
        sideSpinBar.setCurProcess(50);
        robotHeadDrawable.setLevel(0);

    }
    /**
     * Offers rename and delete, and also reset for courses other than type 2. Because the list
     * length varies, the choice is matched by label text rather than by position.
     */
    public void showItemMenu(){
        final List<String>options=new ArrayList<>();
        final String renameLabel = getContext().getResources().getString(R.string.course_setname);
        final String deleteLabel = getContext().getResources().getString(R.string.course_delete);
        final String resetLabel = getContext().getResources().getString(R.string.common_save_reset);
        options.add(renameLabel);
        options.add(deleteLabel);
        if(course.getCourseType().intValue()!=2) {
            options.add(resetLabel);
        }
        this.menuDialogBuilder.setItems(options)
            .setListener(new ListPickerDialog.OnListener<String>() {
                @Override
                public void onCancel(BaseDialog dialog) {

                }

                @Override
                public void onSelected(BaseDialog dialog, int position, String dataItem) {
                    if(options.get(position).equals(resetLabel)){
                        showResetDialog();
                    }
                    else if(options.get(position).equals(renameLabel)){
                        new InputDialog.Builder(CourseDetailActivity.this.getContext())
                            .setTitle("请输入课程名称")
                            .setContent("")
                            .setHint("请输入课程名称")
                            .setConfirm(CourseDetailActivity.this.getString(R.string.common_confirm))
                            .setCancel(CourseDetailActivity.this.getString(R.string.common_cancel))
                            .setListener(new InputDialog.OnListener() {
                                @Override
                                public void onCancel(BaseDialog dialog) {}
                                @Override
                                public void onConfirm(BaseDialog dialog, String content) {
                                    if (content.isEmpty()) {
                                        CourseDetailActivity.this.toast("课程名称不能为空");
                                        return;
                                    } else {
                                        try {
                                            // Title bar, model and database row are updated
                                            // together. Any exception shows an error tip instead.
                                            CourseDetailActivity.this.getTitleBar().setTitle(content);
                                            CourseDetailActivity.this.course.setCourseName(content);
                                            CourseDao.updateCourse(CourseDetailActivity.this.database,CourseDetailActivity.this.course);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            new TipsDialog.Builder(CourseDetailActivity.this.getActivity())
                                                    .setIcon(R.drawable.tips_error_ic)
                                                    .setMessage(R.string.system_error)
                                                    .setDuration(2000)
                                                    .show();
                                        }
                                    }
                                }
                            }).show();
                    }
                    else if(options.get(position).equals(deleteLabel)) {
                        new MessageDialog.Builder(CourseDetailActivity.this.getActivity())
                            .setTitle(R.string.common_operate)
                            .setMessage(R.string.course_delete_confirm)
                            .setConfirm(getString(R.string.common_confirm))
                            .setCancel(getString(R.string.common_cancel))
                            .setListener(new MessageDialog.DialogListener(){
                               @Override
                               public void onCancel(BaseDialog dialog) {
                               }

                               @Override
                               public void onConfirm(BaseDialog dialog) {
                                   // Deletes the whole course. The success tip's dismiss listener
                                   // receives this activity.
                                   CourseDao.deleteCourse(CourseDetailActivity.this.database,CourseDetailActivity.this.course.getId());
                                   new TipsDialog.Builder(CourseDetailActivity.this.getActivity())
                                           .setIcon(R.drawable.tips_finish_ic)
                                           .setMessage(R.string.common_success)
                                           .setDuration(2000)
                                           .addOnDismissListener(new CourseDetailFinishListener(CourseDetailActivity.this))
                                           .show();
                               }
                            }).show();

                    }
                }
            })
            .show();
    }

    /**
     * Looks up views and wires listeners. The activity is the click listener for the buttons and
     * containers, so onClick dispatches on view identity and on view id.
     */
    @Override
    public void initView() {
        ballPosImage = findViewById(R.id.ball_pos_img);
        ballPosBtn1 = findViewById(R.id.ball_pos_btn1);
        ballPosBtn2 = findViewById(R.id.ball_pos_btn2);
        ballPosBtn3 = findViewById(R.id.ball_pos_btn3);
        robotHeadImage=findViewById(R.id.robot_head_image);
        // The head image rotates about its centre between 0 and 180 degrees as its level changes.
        // Code elsewhere sets levels from -5000 to 5000, with 0 for neutral side spin.
        robotHeadDrawable=new RotateDrawable();
        robotHeadDrawable.setDrawable(getDrawable(R.drawable.robot_head_pj));
        robotHeadDrawable.setPivotX(0.5f);
        robotHeadDrawable.setPivotY(0.5f);
        robotHeadDrawable.setFromDegrees(0);
        robotHeadDrawable.setToDegrees(180);
        robotHeadImage.setImageDrawable(robotHeadDrawable);
        ballPosBtn4 = findViewById(R.id.ball_pos_btn4);
        ballPosBtn5 = findViewById(R.id.ball_pos_btn5);
        ballPosBtn6 = findViewById(R.id.ball_pos_btn6);
        ballPosBtn7 = findViewById(R.id.ball_pos_btn7);
        ballPosBtn8 = findViewById(R.id.ball_pos_btn8);
        ballPosBtn9 = findViewById(R.id.ball_pos_btn9);
        this.ballPosButtons.add(ballPosBtn1);
        this.ballPosButtons.add(ballPosBtn2);
        this.ballPosButtons.add(ballPosBtn3);
        this.ballPosButtons.add(ballPosBtn4);
        this.ballPosButtons.add(ballPosBtn5);
        this.ballPosButtons.add(ballPosBtn6);
        this.ballPosButtons.add(ballPosBtn7);
        this.ballPosButtons.add(ballPosBtn8);
        this.ballPosButtons.add(ballPosBtn9);
        this.darkItemBackground=getDrawable(R.drawable.pos_item_bg_dark);
        this.lightItemBackground=getDrawable(R.drawable.pos_item_bg_light);
        this.selectedItemBackground=getDrawable(R.drawable.pos_item_ball_bg);

        Drawable launchAngleDrawableTemp = getDrawable(R.drawable.table_device_icon);
        launchAngleDrawable = new RotateDrawable();
        launchAngleDrawable.setDrawable(launchAngleDrawableTemp);
        launchAngleDrawable.setPivotX(0.5f);
        launchAngleDrawable.setPivotY(0.5f);
        launchAngleDrawable.setFromDegrees(-25);
        launchAngleDrawable.setToDegrees(25);

        launchAngleText=findViewById(R.id.lauch_angle);
        curveContainer=findViewById(R.id.hudu_container);

        difficultyRate=findViewById(R.id.nandu_rate);
        difficultyContainer=findViewById(R.id.nandu_container);

        angleContainer=findViewById(R.id.jiaodu_container);
        blackTextColor=getResources().getColor(R.color.black_text_color);
        whiteColor=getResources().getColor(R.color.white);
        activeBackground=getDrawable(R.drawable.button_active_background);
        inactiveBackground=getDrawable(R.drawable.button_radius_transparent);
        pingpangDecrease=findViewById(R.id.pingpang_jian);
        pingpangIncrease=findViewById(R.id.pingpang_jia);
        testStopButton=findViewById(R.id.test_stop);
        testStopButton.setOnClickListener(this);
        saveCourseButton=findViewById(R.id.save_course_item);
        saveCourseButton.setOnClickListener(this);
        rotationBar=findViewById(R.id.launch_xuan_bar);
        rotationBar.setOnSeekBarChangeListener(this);
        angleBar=findViewById(R.id.lauch_angle_bar);
        angleBar.setOnSeekBarChangeListener(this);

        speedBar=findViewById(R.id.launch_speed_bar);
        curveBar=findViewById(R.id.launch_hudu_bar);
        qiupinBar=findViewById(R.id.launch_qiupin_bar);
        speedText=findViewById(R.id.launch_speed);
        curveText=findViewById(R.id.launch_hudu);
        qiupinText=findViewById(R.id.launch_qiupin);
        sideSpinContainer=findViewById(R.id.launch_cexuan);
        sideSpinContainer.setOnClickListener(this);
        numberText=findViewById(R.id.launch_number);
        numberText.setOnClickListener(this);
        speedBar.setOnSeekBarChangeListener(this);
        curveBar.setOnSeekBarChangeListener(this);
        qiupinBar.setOnSeekBarChangeListener(this);
        pingpangListView=findViewById(R.id.pingpang_list_view);
        rotationText=findViewById(R.id.lauch_xuan);
        backSpinButton=findViewById(R.id.lauch_xx);
        flatButton=findViewById(R.id.lauch_pj);
        topSpinButton=findViewById(R.id.lauch_sx);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pingpangListView.setLayoutManager(linearLayoutManager);
        singleTestButton=findViewById(R.id.single_test_btn);
        groupTestButton=findViewById(R.id.group_test_btn);
        // Created once here. Reset and case 1 dismiss it, and case -10 dismisses it only while it
        // is showing.
        this.loadingDialog = new WaitDialog.Builder(this)
                .setMessage(getString(R.string.common_dealing))
                .create();
        // One builder reused by every call to showItemMenu, which sets fresh items and a fresh
        // listener each time.
        this.menuDialogBuilder=new ListPickerDialog.Builder(this);
        setOnClickListener(singleTestButton,groupTestButton, pingpangDecrease,pingpangIncrease
                ,topSpinButton,flatButton,backSpinButton);
        InputTextManager.with(this)
                .setMain(singleTestButton)
                .build();
        difficultyRate.setOnRatingBarChangeListener(this);
        setOnClickListener(R.id.qiunum_jian,R.id.qiunum_jia
                ,R.id.cexuan_jia,R.id.cexuan_jian
                ,R.id.angle_jia,R.id.angle_jian
                ,R.id.xuanzhuan_jia,R.id.xuanzhuan_jian
                ,R.id.speed_jia,R.id.speed_jian
                ,R.id.hudu_jia,R.id.hudu_jian
                ,R.id.qiupin_jia,R.id.qiupin_jian);
        // Starts at the default position 2. initData and the device position buttons update it
        // through message 0.
        ballArcView=findViewById(R.id.ballArcView);
        ballArcView.setDevicePos(this.devicePos);
        ballArcView.startAnimation();

        ballLineView=findViewById(R.id.ballLineView);
        ballLineView.setDevicePos(this.devicePos);
    }
    @Override
    public int getLayoutId() {
        return R.layout.course_detail_activity;
    }
    /**
     * Reads the device model, opens the database and feeds stored positions to the classifier,
     * then branches on the intent's courseId. 0 opens the new-course dialog and any other value
     * loads that course and its items. After a new course is created, its id is put into the
     * intent and initData calls itself again, so the second run takes the loading branch.
     */
    @Override
    public void initData() {
        this.pendingMessage =new Message();
        this.pendingMessage.what= 1000;
        preferences = this.getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        String deviceModel = preferences.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        // Only miniMode registers the device position buttons as clickable through this activity.
        miniMode=deviceModel.contains("voli-mini");
        if(miniMode){
            sideSpinContainer.setVisibility(View.GONE);
            this.setOnClickListener(devicePosButtonIds);
        }
        if(deviceModel.contains("voli")){
            voliMode=true;
        }
        // Non-voli devices get bar steps 1..7 and angleRange 6, so step 4 maps to 0 in the angle
        // formula.
        if(!voliMode){
            angleBar.setProgress(3);
            angleBar.setMax(7);
            angleRange=6;
        }
        // Opened once, though initData runs again for a new course; closed on destroy.
        if(dbHelper==null){
            dbHelper=new DatabaseHelper(this,"ppangPhoneApp.db",null,AppConstants.DATABASE_VERSION);
        }
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        database = db;
        List<CoursePosListApi.Bean> posBeans=CourseDao.queryCoursePositions(db);
        positionClassifier.addBeans(posBeans);
        positionClassifier.printReport(9, 100);
        Intent intent = getIntent();
        // A missing extra reads as 0 and is treated as a request for a new course.
        long courseId = intent.getLongExtra("courseId", 0L);
        sideSpinBar=findViewById(R.id.cexuan_seekbar);
        // Scale clicks are handled only in voliMode, where onScaleClick can store the 0..100 value
        // as it is.
        if(voliMode){
            sideSpinBar.setOnScaleClickListener(this);
        }
        if(courseId==0L) {
            new InputDialog.Builder(CourseDetailActivity.this.getContext())
                    .setCancelable(false)
                    .setTitle("请输入课程名称")
                    .setContent("")
                    .setHint("请输入课程名称")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new InputDialog.OnListener() {
                        @Override
                        public void onCancel(BaseDialog dialog) {
                            CourseDetailActivity.this.finish();
                            dialog.dismiss();
                        }

                        @Override
                        public void onShow(BaseDialog dialog) {
                            CourseDetailActivity.this.pendingDialog = dialog;
                            // Finish the page if the dialog closes without a course being created
                            CourseDetailActivity.this.handler.sendEmptyMessageDelayed(-11, 200);
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog, String content) {
                            if (content.isEmpty()) {
                                CourseDetailActivity.this.toast("课程名称不能为空");
                                // The dialog has closed by now; shown again so the user can retry
                                dialog.show();
                                return;
                            } else {
                                try {
                                    Course course = new Course();
                                    // The current time in milliseconds becomes the new id. Type 2
                                    // makes later loads and deletes ignore grade.
                                    course.setId(System.currentTimeMillis());
                                    course.setCourseName(content);
                                    course.setCourseType(2);
                                    course.setOrderNum(100);
                                    CourseDao.insertCourse(CourseDetailActivity.this.database, course);
                                    // Reloaded from the database so later code works on the stored
                                    // row. Its non-null id also stops the -11 poll.
                                    CourseDetailActivity.this.course = CourseDao.queryCourseById(CourseDetailActivity.this.database, course.getId());
                                    new TipsDialog.Builder(CourseDetailActivity.this.getActivity())
                                            .setIcon(R.drawable.tips_finish_ic)
                                            .setMessage(R.string.common_success)
                                            .setDuration(2000)
                                            .show();
                                    // Stored in the intent so that the second run of initData
                                    // takes the loading branch.
                                    CourseDetailActivity.this.getIntent().putExtra("courseId", course.getId());
                                    // Adds the first action before initData runs again. This first
                                    // non-empty load schedules the auto-select walk and sets
                                    // firstLoad to false.
                                    CourseDetailActivity.this.addCourseItem();
                                    CourseDetailActivity.this.initData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new TipsDialog.Builder(CourseDetailActivity.this.getActivity())
                                            .setIcon(R.drawable.tips_error_ic)
                                            .setMessage(R.string.system_error)
                                            .setDuration(2000)
                                            .show();
                                }
                            }
                            // 验证成功，手动关闭对话框
                            dialog.dismiss();
                        }
                    }).show();
        }
        else {
            // Loads the course and its items before the grade below is read from the intent.
            course =CourseDao.queryCourseById(db,courseId);
            loadCourseItems(course.getId());
            this.sideSpinNames = new ArrayList<String>();
            this.sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_l2));
            this.sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_l1));
            this.sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_m));
            this.sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_r1));
            this.sideSpinNames.add(getContext().getResources().getString(R.string.device_launch_cx_r2));
            this.spinTypeNames = new ArrayList<String>();
            this.spinTypeNames.add(getContext().getResources().getString(R.string.device_launch_shangxuan));
            this.spinTypeNames.add(getContext().getResources().getString(R.string.device_launch_pingji));
            this.spinTypeNames.add(getContext().getResources().getString(R.string.device_launch_xiaxuan));
            this.getTitleBar().setTitle(this.course.getCourseName());
            deviceInfo=preferences.getString(AppConstants.SET_DEVICE_MODEL_KEY,"");

            // A model containing -x2- hides the side spin. A model containing -x1- hides the side
            // spin and the curve control. Both checks need indexOf > 0.
            if(deviceInfo.indexOf("-x2-")>0){
                sideSpinContainer.setVisibility(View.GONE);
            }
            if(deviceInfo.indexOf("-x1-")>0){
                sideSpinContainer.setVisibility(View.GONE);
                curveContainer.setVisibility(View.GONE);
            }
            // The difficulty rating is hidden for type 2 courses because their items are loaded
            // without a grade.
            if(course.getCourseType().intValue()==2){
                difficultyContainer.setVisibility(View.GONE);
            }
            else{
                difficultyContainer.setVisibility(View.VISIBLE);
            }
            // Speaks the course name through case 1000.
            pendingMessage.obj=this.course.getCourseName();
            handler.sendMessage(pendingMessage);
            // Uses the intent's coursegrade, else the grade saved by onBackPressed, else 1. Type 5
            // courses always use 1.
            grade=intent.getIntExtra("coursegrade", preferences.getInt(AppConstants.LAST_GRADE_KEY, 1));
            if(course.getCourseType().equals(5)){
                grade=1;
            }
            difficultyRate.setGrade(grade);
        }
        devicePos=2;
        // Example: with model text a-mini-b, devicePos becomes the course's extraNum, and
        // otherwise it stays 2. The new-course branch leaves deviceInfo empty, so the still-empty
        // course is never asked for extraNum.
        if(deviceInfo.indexOf("-mini-")>0){
            devicePos=course.getExtraNum();
        }
        // Draws the robot position right away. The path part of case 0 waits until an item is
        // selected.
        handler.sendEmptyMessage(0);
    }

    @RequiresApi(api = 24)
    private void loadCourseItems(Long courseId){
        if(course.getCourseType().intValue()==2){
            this.courseItems =CourseDao.queryCourseItems(this.database,courseId);
        }else{
            this.courseItems=CourseDao.queryCourseItemsByExtra(this.database,courseId,Integer.valueOf(this.grade));
        }
        PingpangListAdapter pingpangListAdapter = new PingpangListAdapter(this, this.courseItems);
        pingpangListView.setAdapter(pingpangListAdapter);

        // firstLoad makes the auto-select walk run once per page. Later reloads select the slot
        // of the previous selection, capped at the new count, so courseItem stays in the list.
        if(this.courseItems.size()>0 && firstLoad){
            firstLoad=false;
            Message autoMsg = new Message();
            autoMsg.what=MSG_AUTO_CLICK;
            autoMsg.obj=1;
            handler.sendMessageDelayed(autoMsg,500);
        }
        else if(this.courseItems.size()>0){
            // Example: the previous selection had qiuCode 4 and the reloaded list has 3 items, so
            // slot 3 is selected. With no previous selection, slot 1 is selected.
            selectCourseItem(Math.min(courseItem==null?1:courseItem.getQiuCode(),this.courseItems.size()));
        }
        else{
            courseItem=null;
        }

        // The court image is rebuilt 200 ms later, after the selection above has set the bars.
        handler.sendEmptyMessageDelayed(-1,200);
    }
    @Override
    public void onClick(View view) {
        // A new message for each click, so a message that is still queued is never changed or sent
        // again.
        this.pendingMessage = new Message();
        this.pendingMessage.what=1000;
        if(view==this.pingpangIncrease){
            addCourseItem();
        }
        else if(view==this.pingpangDecrease){
            confirmDeleteItem();
        }else if(view==this.topSpinButton){
            // Each spin button stores its spin type and then resets the side spin to neutral
            // through selectSpinMode with save set to true.
            if(this.courseItem==null)return ;
            this.courseItem.setXuanType(AppConstants.XUAN_TYPE_TOP);
            selectSpinMode(this.courseItem.getXuanType(),true);
        }else if(view==this.flatButton){
            if(this.courseItem==null)return ;
            this.courseItem.setXuanType(AppConstants.XUAN_TYPE_FLAT);
            selectSpinMode(this.courseItem.getXuanType(),true);
        }else if(view==this.backSpinButton){
            if(this.courseItem==null)return ;
            this.courseItem.setXuanType(AppConstants.XUAN_TYPE_BACK);
            selectSpinMode(this.courseItem.getXuanType(),true);
        }else if(view==this.sideSpinContainer){
            showSideSpinPicker();
        }else if(view==this.numberText){
            showBallNumberPicker();
        }
        else if(view==saveCourseButton){
            saveCourseItems();
        }
        else if(view==singleTestButton){
            // Speaks the label after sendTestCommand, including when that method only showed a
            // toast because there was no selection or no connection.
            sendTestCommand(0);
            this.pendingMessage.obj="单动作测试";
            handler.sendMessage(this.pendingMessage);
        }
        else if(view==groupTestButton){
            sendTestCommand(1);
            this.pendingMessage.obj="组合测试";
            handler.sendMessage(this.pendingMessage);
        }
        else if(view==testStopButton){
            // The stop label is spoken before the stop frame is sent.
            this.pendingMessage.obj="停止测试";
            handler.sendMessage(this.pendingMessage);
            stopTest();
        }

        // Runs after the if-chain for every click. The +/- cases below need a selected item.
        switch (view.getId()) {
            // These ids get listeners only in miniMode. Each one stores a position 1..9 and
            // redraws both path views through message 0.
            case R.id.device_pos_btn1:
                this.devicePos=1;
                this.handler.sendEmptyMessage(0);
                break;
            case R.id.device_pos_btn2:
                this.devicePos=2;
                this.handler.sendEmptyMessage(0);
                break;
            case R.id.device_pos_btn3:
                this.devicePos=3;
                this.handler.sendEmptyMessage(0);
                break;
            case R.id.device_pos_btn4:
                this.devicePos=4;
                this.handler.sendEmptyMessage(0);
                break;
            case R.id.device_pos_btn5:
                this.devicePos=5;
                this.handler.sendEmptyMessage(0);
                break;
            case R.id.device_pos_btn6:
                this.devicePos=6;
                this.handler.sendEmptyMessage(0);
                break;
            case R.id.device_pos_btn7:
                this.devicePos=7;
                this.handler.sendEmptyMessage(0);
                break;
            case R.id.device_pos_btn8:
                this.devicePos=8;
                this.handler.sendEmptyMessage(0);
                break;
            case R.id.device_pos_btn9:
                this.devicePos=9;
                this.handler.sendEmptyMessage(0);
                break;
        }
        // the adjustments below need a selected ball action
        if(this.courseItem==null){
            return;
        }
        switch (view.getId()) {
            case R.id.qiunum_jia:
                // The plus and minus buttons keep sendNum within 1..50, and the label is refreshed
                // after each change.
                if(courseItem.getSendNum()<50) {
                    courseItem.setSendNum(courseItem.getSendNum() + 1);
                    numberText.setText("" + courseItem.getSendNum() + "球");
                }
                break;
            case R.id.qiunum_jian:
                if(courseItem.getSendNum()>1) {
                    courseItem.setSendNum(courseItem.getSendNum() - 1);
                    numberText.setText("" + courseItem.getSendNum() + "球");
                }
                break;
            // In voliMode cexuan moves within 0..100 and is used as the bar value. Otherwise it
            // moves within -2..2 and is mapped to 0..100; for example, going from 0 to 1 gives
            // (1+2)/4*100 = 75 and level 2500.
            case R.id.cexuan_jia:
                if(voliMode){
                    if(courseItem.getCexuan()<100){
                        courseItem.setCexuan(courseItem.getCexuan()+1);
                        sideSpinBar.setCurProcess(courseItem.getCexuan());
                        robotHeadDrawable.setLevel((courseItem.getCexuan()-50)*100);
                    }
                }
                else {
                    if(courseItem.getCexuan()<2){
                        courseItem.setCexuan(courseItem.getCexuan()+1);
                        float cexuanProcess = (courseItem.getCexuan() + 2.0f) / 4.0f * 100.0f;
                        int processPercent = (int)(cexuanProcess);
                        sideSpinBar.setCurProcess(processPercent);
                        robotHeadDrawable.setLevel((processPercent - 50) * 100);
                    }
                }
                break;
            case R.id.cexuan_jian:
                if(voliMode){
                    if(courseItem.getCexuan()>0){
                        courseItem.setCexuan(courseItem.getCexuan()-1);
                        sideSpinBar.setCurProcess(courseItem.getCexuan());
                        robotHeadDrawable.setLevel((courseItem.getCexuan()-50)*100);
                    }
                }
                else {
                    if(courseItem.getCexuan()>-2){
                        courseItem.setCexuan(courseItem.getCexuan()-1);
                        float cexuanProcess = (courseItem.getCexuan() + 2.0f) / 4.0f * 100.0f;
                        int processPercent = (int)(cexuanProcess);
                        sideSpinBar.setCurProcess(processPercent);
                        robotHeadDrawable.setLevel((processPercent - 50) * 100);
                    }
                }
                break;
            case R.id.angle_jia:
                // The change goes through the bar, so onProgressChanged stores the angle and moves
                // the ball. The upper limit is 7, or 100 in voliMode, and is kept in a local that
                // shadows the field.
                int oldVal = courseItem.getAngle();
                int angleRange=7;
                if(voliMode){
                    angleRange=100;
                }
                if (oldVal < angleRange) {
                    angleBar.setProgress(courseItem.getAngle() + 1);
                }
                break;
            case R.id.angle_jian:
                if (courseItem.getAngle() > 1) {
                    angleBar.setProgress(courseItem.getAngle() - 1);
                }
                break;
            case R.id.xuanzhuan_jia:
                // xuanVal is kept within 1..100. It is written to the model first and mirrored
                // onto the bar, whose callback then writes the same value again.
                if(courseItem.getXuanVal()<100){
                    courseItem.setXuanVal(courseItem.getXuanVal()+1);
                    rotationBar.setProgress(courseItem.getXuanVal());
                    rotationText.setText(""+courseItem.getXuanVal());
                }
                break;
            case R.id.xuanzhuan_jian:
                if(courseItem.getXuanVal()>1){
                    courseItem.setXuanVal(courseItem.getXuanVal()-1);
                    rotationBar.setProgress(courseItem.getXuanVal());
                    rotationText.setText(""+courseItem.getXuanVal());
                }
                break;
            case R.id.speed_jia:
                // Speed is kept within 1..100 and is changed only through the bar, which computes
                // the change and moves the ball.
                if(courseItem.getQiusu()<100){
                    speedBar.setProgress(courseItem.getQiusu()+1);
                }
                break;
            case R.id.speed_jian:
                if(courseItem.getQiusu()>1){
                    speedBar.setProgress(courseItem.getQiusu()-1);
                }
                break;
            case R.id.hudu_jia:
                // hudu is kept within -20..30 and is changed through the curve bar, which redraws
                // the path and sets the ball distance.
                if(courseItem.getHudu()<30){
                    curveBar.setProgress(courseItem.getHudu()+1);
                }
                break;
            case R.id.hudu_jian:
                if(courseItem.getHudu()>-20){
                    curveBar.setProgress(courseItem.getHudu()-1);
                }
                break;
            case R.id.qiupin_jia:
                // Moves in steps of 5 within 30..100. Example: 95 becomes 100, and the next press
                // does nothing. The bar shows (qiupin-30)/5.
                if(courseItem.getQiupin()<100){
                    courseItem.setQiupin(courseItem.getQiupin()+5);
                    qiupinBar.setProgress((courseItem.getQiupin()-30)/5);
                    qiupinText.setText(""+ courseItem.getQiupin());
                }
                break;
            case R.id.qiupin_jian:
                if(courseItem.getQiupin()>30){
                    courseItem.setQiupin(courseItem.getQiupin()-5);
                    qiupinBar.setProgress((courseItem.getQiupin()-30)/5);
                    qiupinText.setText(""+ courseItem.getQiupin());
                }
                break;
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    /**
     * Writes the whole list, including posCode and the court image offsets, through
     * updateCourseItemsWithPos. It is skipped when nothing is selected, which is also the case for
     * an empty list.
     */
    private void saveCourseItems(){
        if(this.courseItem==null)return ;
        CourseDao.updateCourseItemsWithPos(this.database,this.courseItems);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(this.courseItem==null)return ;
        // The angle check is a separate if, not part of the chain below, because each bar matches
        // at most one branch.
        if(this.angleBar==seekBar){
            this.courseItem.setAngle(progress);
            this.launchAngleText.setText(""+progress);
            Message msg = new Message();
            msg.what=MSG_ANGLE_CHANGED;
            msg.obj=progress;
            handler.sendMessage(msg);
        }
        if(seekBar==speedBar) {
            this.speedText.setText("" + progress);
            // The change must be computed before setQiusu overwrites the old value; afterwards it
            // would always be 0.
            int qiusuStep = progress-this.courseItem.getQiusu();
            this.courseItem.setQiusu(progress);
            this.handler.sendEmptyMessage(0);
            Message msg = new Message();
            msg.what = speedChangedWhat;
            msg.obj = qiusuStep;
            handler.sendMessage(msg);
        }
        else if(seekBar==curveBar){

            this.curveText.setText(""+progress);
            this.courseItem.setHudu(progress);
            this.handler.sendEmptyMessage(0);
            Message msg = new Message();
            msg.what = MSG_POS_CHANGED;
            msg.obj = progress;
            handler.sendMessage(msg);
        }
        else if(seekBar==qiupinBar){
            // Example: progress 7 shows and stores 7*5+30 = 65.
            this.qiupinText.setText(""+(progress*5+30));
            this.courseItem.setQiupin(progress*5+30);
        }
        else if(seekBar==rotationBar){
            this.rotationText.setText(""+progress);
            this.courseItem.setXuanVal(progress);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        BluetoothDiscoveryService.getInstance().setListener(this);
        BluetoothDiscoveryService.getInstance().sendHex("A55A01A00337");
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeMessages(-11);
        dbHelper.close();
    }
    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig().navigationBarColor(R.color.white);
    }
    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        stopTest();
        saveCourseItems();
        if(this.course.getCourseType().intValue()!=2) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(AppConstants.LAST_GRADE_KEY, grade);
            editor.commit();
        }
        handler.sendEmptyMessageDelayed(-99,200);
    }

    @Override
    public void onRightClick(View v) {
        this.showItemMenu();
    }
    @Override
    public void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser) {
        this.grade = (int) Math.ceil(rating);
        if(this.grade==0){
            difficultyRate.setGrade(1);
            this.grade=1;
        }
        saveCourseItems();
        loadCourseItems(this.course.getId());
        return ;
    }
    @Override
    public void onConnected(BluetoothDevice device) {

    }
    @Override
    public void onConnecting(BluetoothDevice device) {

    }
    @Override
    public void onDisconnected(BluetoothDevice device) {

    }

    @Override
    public void onError(String str) {

    }

    @Override
    public void onDataReceived(byte[] data, BluetoothDevice device) {
        String bluetoothRecv = HexUtil.toHex(data);
        Log.d(BluetoothDiscoveryService.TAG, "receive "+bluetoothRecv);
        if(bluetoothRecv.equals("A55A01A1C2F7")){
            handler.sendEmptyMessage(100);
        }
        if(bluetoothRecv.equals("A55A01C0031F")){
            this.handler.sendEmptyMessage(102);
        }

    }

    @Override
    public void onDataSent(byte[] data, BluetoothDevice device) {
    }

    @Override
    public void onDiscoveryFinished() {
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, String extra) {

    }
    @Override
    public void onDiscoveryStarted(){
    }

    @Override
    public void onRssiUpdate(int rssi, BluetoothDevice mDevice) {
    }
    @Override
    public void onScaleClick(int progress){
        // Registered only in voliMode, so progress is stored as a 0..100 cexuan without
        // conversion.
        if(courseItem==null)return ;
        courseItem.setCexuan(progress);
        robotHeadDrawable.setLevel((courseItem.getCexuan()-50)*100);
    }
}
