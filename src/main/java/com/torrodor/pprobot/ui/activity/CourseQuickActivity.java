/*
 * Lets the user build a course of serving actions, keep it in a local SQLite database through
 * CourseDao, and send it to a connected device as hex commands through the
 * BluetoothDiscoveryService singleton. Taps on the position, spin and jump buttons become messages
 * to uiHandler, which merges the changed field with the selected item and reloads that item's
 * other parameters from the stored position row. Device replies arrive in onDataReceived and are
 * passed to testHandler, which also speaks prompts and runs the polling that closes the screen
 * when a new course is never named. Edits stay in memory until saveCourseItems writes the whole
 * list, and add, delete, play-now, the save button and back each call it first. initData relies on
 * the views bound in initView.
 */
package com.torrodor.pprobot.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.torrodor.pprobot.R;
import com.torrodor.pprobot.app.AppApplication;
import com.torrodor.pprobot.http.api.CourseItemsApi;
import com.torrodor.pprobot.http.api.CoursePosListApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.DeviceParam;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.ui.BallArcView;
import com.torrodor.pprobot.ui.BallLineView;

import com.torrodor.base.BaseDialog;
import com.torrodor.pprobot.app.AppActivity;
import app.ui.adapter.PingpangListAdapter;
import app.home.CourseQuickFinishListener;
import com.torrodor.pprobot.ui.dialog.InputDialog;
import com.torrodor.pprobot.ui.dialog.ListPickerDialog;
import com.torrodor.pprobot.ui.dialog.MessageDialog;
import com.torrodor.pprobot.ui.dialog.TipsDialog;
import com.torrodor.pprobot.ui.dialog.WaitDialog;
import app.course.db.AppConstants;
import com.torrodor.pprobot.other.DatabaseHelper;
import com.torrodor.pprobot.other.HexUtil;
import app.course.db.CourseDao;
import app.course.db.CommandUtils;
import app.course.db.SpeechUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BluetoothDiscoveryService.BluetoothListener only to use onDataReceived; all of its
 * other callbacks are left empty.
 */
public final class CourseQuickActivity extends AppActivity implements BluetoothDiscoveryService.BluetoothListener {

    /**
     * Writable handle opened in initData. Every CourseDao call in this activity goes through it,
     * so none of them can run before initData.
     */
    private SQLiteDatabase database;
    /**
     * Starts as an empty Course whose id is null, and the -11 polling reads a null id as no course
     * created yet. initData replaces it with the row read from the database.
     */
    private Course course = new Course();
    private TextView decreaseText;
    private TextView increaseText;
    private AppCompatButton backSpinBtn;
    private AppCompatButton noSpinBtn;
    private AppCompatButton faqiu1Btn;
    private AppCompatButton faqiu2Btn;
    private AppCompatButton topSpinBtn;
    private AppCompatButton ballPosBtn1;
    private AppCompatButton ballPosBtn2;
    private AppCompatButton ballPosBtn3;
    private AppCompatButton ballPosBtn4;
    private AppCompatButton ballPosBtn5;
    private AppCompatButton ballPosBtn6;
    private AppCompatButton ballPosBtn7;
    private AppCompatButton ballPosBtn8;
    private AppCompatButton ballPosBtn9;
    private AppCompatButton clickPosBtn1;
    private AppCompatButton clickPosBtn2;
    private AppCompatButton clickPosBtn3;
    private AppCompatButton clickPosBtn4;
    private AppCompatButton clickPosBtn5;
    private AppCompatButton clickPosBtn6;
    private AppCompatButton clickPosBtn7;
    private AppCompatButton clickPosBtn8;
    private AppCompatButton clickPosBtn9;
    private RecyclerView itemList;
    /**
     * Items of the current course in display order. addCourseItem numbers each new item size+1, so
     * codes start at 1, and selectCourseItem finds items by that code.
     */
    private List<CourseItem> courseItems = new ArrayList<>();
    /**
     * The item that the button taps edit. selectCourseItem points it at a list member, and
     * uiHandler creates a detached item when it is null; no shown code sets it back to null.
     */
    private CourseItem selectedItem;
    private ListPickerDialog.Builder chooseDialog;
    private BaseDialog loadingDialog;
    /**
     * Set by startTest and cleared by stopTest or by the first matching reply in testHandler case
     * 102. It allows exactly one follow-up command per test.
     */
    private boolean testing = false;
    private DatabaseHelper dbHelper;
    /**
     * Carries a phrase for testHandler what 1000 to speak. onClick replaces it with a fresh
     * Message on each tap, because Android refuses to send a Message instance that is already
     * queued.
     */
    private Message pendingMessage = new Message();
    private AppCompatButton saveItemBtn;
    private AppCompatButton playNowBtn;
    /**
     * Handles device replies, speech and the new-course polling on the thread that constructed the
     * activity. onDataReceived reaches it only through sendEmptyMessage.
     */
    private Handler testHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // what 100 comes from onDataReceived when the first of its two reply strings
                // arrives.
                case 100:
                    ToastUtils.show(R.string.device_connected);
                    break;
                // The wait dialog is dismissed before obj is read, so every case 1 message closes
                // it, and obj must be non-null. One listed string returns silently, the other
                // shows success, and any other text shows failure.
                case 1:
                    loadingDialog.dismiss();
                    switch (message.obj.toString()) {
                        case "A55A01A1C2F7":
                            return;
                        case "A55A01C0031F":
                            ToastUtils.show(R.string.common_success);
                            break;
                        default:
                            ToastUtils.show(R.string.common_failed);
                            break;
                    }
                    break;
                // Posted when the second reply string arrives. Clearing the flag here means only
                // the first such reply after startTest sends the follow-up, and a reply after
                // stopTest sends nothing.
                case 102:
                    if (testing) {
                        testing = false;
                        BluetoothDiscoveryService.getInstance().sendHex("A55A01880329");
                    }
                    break;
                case 0:
                    if (selectedItem == null) {
                        return;
                    }
                    break;
                // Reposts itself every 200 ms while no course has been created. It finishes when
                // the name dialog is no longer showing by then.
                case -11:
                    // 课程名称弹窗关闭且未创建课程时退出页面
                    if (nameDialog != null) {
                        if (course.getId() == null && !nameDialog.isShowing()) {
                            finish();
                        } else if (course.getId() == null) {
                            testHandler.sendEmptyMessageDelayed(-11, 200);
                        }
                    }
                    break;
                // onClick fills pendingMessage with this what and the phrase to speak.
                case 1000:
                    SpeechUtils.getInstance(getApplicationContext()).speak(message.obj.toString());
                    break;
                // Shows the toast only while the wait dialog is still up, so a -10 that arrives
                // after the dialog has closed passes silently.
                case -10:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        ToastUtils.show("设备连接失败");
                    }
                    break;
            }
        }
    };
    private AppCompatButton stopTestBtn;
    private AppCompatButton groupTestBtn;
    private TextView launchNumberText;

    private Drawable darkItemBackground;
    private Drawable lightItemBackground;
    private Drawable ballItemBackground;
    private RotateDrawable rotateIcon;
    private int darkTextColor;
    private int lightTextColor;
    private Drawable activeBackground;
    private Drawable transparentBackground;
    private SharedPreferences prefs;
    /**
     * Registered for clicks in initView. onClick maps each of them to ball number 1 to 9 by
     * comparing the tapped view with findViewById.
     */
    private int[] ballPosBtnIds = {
            R.id.ball_pos_btn1,
            R.id.ball_pos_btn2,
            R.id.ball_pos_btn3,
            R.id.ball_pos_btn4,
            R.id.ball_pos_btn5,
            R.id.ball_pos_btn6,
            R.id.ball_pos_btn7,
            R.id.ball_pos_btn8,
            R.id.ball_pos_btn9};
    /**
     * A second grid of position buttons that maps to the same numbers 1 to 9. onClick handles it
     * after the first grid.
     */
    private int[] clickPosBtnIds = {
            R.id.click_pos_1,
            R.id.click_pos_2,
            R.id.click_pos_3,
            R.id.click_pos_4,
            R.id.click_pos_5,
            R.id.click_pos_6,
            R.id.click_pos_7,
            R.id.click_pos_8,
            R.id.click_pos_9};
    /**
     * Filled in initView in order 1 to 9, so index n-1 holds the button for position n.
     * highlightBallPosition relies on that order.
     */
    private List<AppCompatButton> ballPosButtons = new ArrayList<>();
    private BallArcView ballArcView;
    private List<String> sideSpinNames;
    private List<String> spinTypeNames;
    private BallLineView ballLineView;
    private float maxScale = 10000;
    private float offsetRatio = 0.8f;
    private float scale = 7;
    private boolean firstLoad = true;
    /**
     * Kept from the dialog's onShow callback so that the -11 polling can check whether it is still
     * showing.
     */
    private BaseDialog nameDialog = null;
    /**
     * Device model string read from preferences. It is passed as the first argument of every
     * buildCourseCommand call and saved as a new course's description.
     */
    private String courseDesc;
    /**
     * Read from the intent in initData. When true, play-now opens CourseDetailActivity instead of
     * building a command for DeviceTrainActivity.
     */
    private boolean goDiyCourse = false;

    /**
     * Adds one item built from the current position, spin and jump number, then reloads the list
     * and selects its last item. Only type 2 courses get a new row, but other types still go
     * through the save, reload and reselect.
     */
    private void addCourseItem() {
        // Ignores taps within 1500 ms of the last selectCourseItem call, which stamps
        // lastActionTime. Example: a selection at t=10000 blocks adds until t reaches 11500.
        if (System.currentTimeMillis() - lastActionTime < 1500) {
            return;
        }
        // The list is reloaded from the database below, so in-memory edits must be written now or
        // they are lost.
        saveCourseItems();
        // Checked after saving, so with eight items a tap only saves and shows a toast.
        if (courseItems.size() == 8) {
            ToastUtils.show("每门课程最多8个发球动作");
            return;
        }

        if (course.getCourseType() == 2) {
            CourseItem courseItem = new CourseItem();
            courseItem.setAngle(3);
            courseItem.setCexuan(0);
            courseItem.setSendNum(1);
            courseItem.setXuanVal(30);
            courseItem.setHudu(10);
            courseItem.setQiusu(60);
            courseItem.setQiupin(60);
            // Same lookup that uiHandler uses, keyed by the current ball number, spin and jump
            // number.
            CoursePosListApi.Bean bean = CourseDao.queryCoursePosition(database, ballNumber, spinType, jumpNum);

            // The id is the current time in milliseconds. A successful add leaves the list
            // non-empty, so selectCourseItem restamps lastActionTime, and two adds that pass the
            // gate are at least 1500 ms apart.
            courseItem.setId(System.currentTimeMillis());
            courseItem.setCourseId(course.getId());
            // Codes are positions: with three items, the new one gets code 4.
            courseItem.setQiuCode(courseItems.size() + 1);
            /**动作参数*/
            courseItem.setAngle(bean.getAngle());
            courseItem.setCexuan(bean.getCexuan());
            courseItem.setXuanType(spinType);
            courseItem.setHudu(bean.getHudu());
            courseItem.setQiupin(bean.getQiupin());
            // Parsed from the on-screen text, which must be a plain integer or Integer.valueOf
            // throws NumberFormatException. The picker only writes values from 1 to 30.
            courseItem.setSendNum(Integer.valueOf(launchNumberText.getText() + ""));
            courseItem.setQiusu(bean.getQiusu());
            courseItem.setXuanVal(bean.getXuanVal());
            courseItem.setPosCode(bean.getPosCode());
            courseItem.setJumpNum(jumpNum);
            CourseDao.addCourseItemWithExtra(database, courseItem, course.getId(), -1);
        }
        /**
         * 刷新列表，悬停最后
         */
        loadCourseItems(course.getId());
        if (courseItems == null) {
            courseItems = new ArrayList<>();
        }
        PingpangListAdapter pingpangListAdapter = new PingpangListAdapter(CourseQuickActivity.this, courseItems);
        itemList.setAdapter(pingpangListAdapter);
        // Selects the new last item. Example: with three items before the add, code 4 is selected
        // and the list scrolls to index 3.
        if (courseItems.size() > 0) {
            selectCourseItem(courseItems.size());
        }
        itemList.scrollToPosition(pingpangListAdapter.getItemCount() - 1);
    }

    /**
     * Stamped only by selectCourseItem. Starting at -1 lets the first add or delete through the
     * 1500 ms gate.
     */
    private long lastActionTime = -1;


    /**
     * Runs on the thread that built the activity. It first copies position, jump number and spin
     * from the selected item. A message then overrides only the one field it carries, and the
     * others keep the item's values. Any what without a case, such as -99 from initData, only
     * re-derives the item's parameters. obj must be an Integer.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (selectedItem != null) {
                ballNumber = selectedItem.getPosCode();
                jumpNum = selectedItem.getJumpNum();
                spinType = selectedItem.getXuanType();
            }
            switch (msg.what) {
                case 100:
                    /**球位编码*/
                    ballNumber = (Integer) msg.obj;
                    Log.d("123", ballNumber + "===");
                    // Only the highlight changes here; the selected item takes the new position
                    // when the shared lookup below runs.
                    highlightBallPosition(ballNumber);
                    break;
                case 101:
                    /**旋转*/
                    spinType = (Integer) msg.obj;
                    // Written into the item at once so that the highlight call reads the new spin
                    // back. With no item selected, the plain value is used.
                    if (selectedItem != null) {
                        selectedItem.setXuanType(spinType);
                    }
                    highlightSpinType(selectedItem != null ? selectedItem.getXuanType() : spinType);
                    break;
                case 102:
                    /**发球1,2条*/
                    jumpNum = (Integer) msg.obj;
                    faqiu1Btn.setBackgroundDrawable(getDrawable(R.drawable.button_radius_transparent));
                    faqiu2Btn.setBackgroundDrawable(getDrawable(R.drawable.button_radius_transparent));
                    faqiu1Btn.setTextColor(darkTextColor);
                    faqiu2Btn.setTextColor(darkTextColor);
                    // Only 1 and 2 light a button. Any other jump number leaves both cleared,
                    // which is the same rule selectCourseItem applies.
                    if (jumpNum == 1) {
                        faqiu1Btn.setBackgroundDrawable(getDrawable(R.drawable.button_active_background));
                        faqiu1Btn.setTextColor(lightTextColor);
                    }
                    if (jumpNum == 2) {
                        faqiu2Btn.setBackgroundDrawable(getDrawable(R.drawable.button_active_background));
                        faqiu2Btn.setTextColor(lightTextColor);
                    }
                    break;
                default:
                    break;
            }
            // The new item is not added to courseItems, so saveCourseItems, which writes only that
            // list, does not store it.
            if (selectedItem == null) {
                selectedItem = new CourseItem();
                selectedItem.setCourseId(course.getId());
                selectedItem.setId(System.currentTimeMillis());
            }
            // All motion parameters come from the stored row for the (ball position, spin, jump number)
            // triple. Changing any one field therefore recomputes angle, spin value, arc, speed
            // and frequency together.
            CoursePosListApi.Bean bean = CourseDao.queryCoursePosition(database, ballNumber, spinType, jumpNum);
            selectedItem.setAngle(bean.getAngle());
            selectedItem.setCexuan(bean.getCexuan());
            selectedItem.setXuanType(spinType);
            selectedItem.setHudu(bean.getHudu());
            selectedItem.setQiupin(bean.getQiupin());
            // Unlike the other fields, the ball count comes from the on-screen text and not from
            // the stored row.
            selectedItem.setSendNum(Integer.valueOf(launchNumberText.getText() + ""));
            selectedItem.setQiusu(bean.getQiusu());
            selectedItem.setXuanVal(bean.getXuanVal());
            // posCode comes from the row rather than from ballNumber, so the item holds the
            // position that the row records.
            selectedItem.setPosCode(bean.getPosCode());
            selectedItem.setJumpNum(jumpNum);
        }
    };

    /**
     * Repaints the nine position buttons in alternating backgrounds and marks one with the ball
     * background. ballNumber must be 1 to 9. Zero or a negative value returns before any repaint,
     * and a value above 9 throws IndexOutOfBoundsException at the get call.
     */
    private void highlightBallPosition(int ballNumber) {
        if (ballNumber <= 0) {
            return;
        }
        for (int i = 0; i < ballPosButtons.size(); i++) {
            AppCompatButton appCompatButton;
            Drawable drawable;
            // Even indexes, which are positions 1, 3, 5, 7 and 9, get the light background; odd
            // indexes get the dark one.
            if (i % 2 == 0) {
                appCompatButton = ballPosButtons.get(i);
                drawable = lightItemBackground;
            } else {
                appCompatButton = ballPosButtons.get(i);
                drawable = darkItemBackground;
            }
            appCompatButton.setBackgroundDrawable(drawable);
        }
        // Example: ballNumber 5 marks index 4, which the loop has just set light.
        ballPosButtons.get(ballNumber - 1).setBackgroundDrawable(ballItemBackground);

    }

    /**
     * Working values used by addCourseItem and the uiHandler lookup. selectCourseItem copies them
     * from the chosen item, and position 8 is the start value before any item is chosen.
     */
    private int ballNumber = 8;
    private int jumpNum = 1;
    private int spinType = AppConstants.XUAN_TYPE_FLAT;

    /**
     * Asks for confirmation, then removes the selected item and selects a neighbour. It uses the
     * same 1500 ms gate as addCourseItem and saves first, because the confirm step reloads the
     * list from the database.
     */
    private void deleteCourseItem() {
        if (System.currentTimeMillis() - lastActionTime < 1500) {
            return;
        }
        saveCourseItems();
        // With an empty list, only the toast is shown and no dialog opens.
        if (courseItems.size() == 0) {
            ToastUtils.show("没有可以删除的动作了");
            return;
        }
        new MessageDialog.Builder(getActivity())
                .setTitle(R.string.common_operate)
                .setMessage(R.string.course_item_delete_confirm)
                // 确定按钮文本
                .setConfirm(getString(R.string.common_confirm))
                // 设置取消按钮文本
                .setCancel(getString(R.string.common_cancel))
                .setListener(new MessageDialog.DialogListener() {

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // Read before the delete so the code is available for choosing the next
                        // selection.
                        int deletedCode = selectedItem.getQiuCode();
                        CourseDao.deleteCourseItem(database, selectedItem.getId(), course.getId());
                        loadCourseItems(course.getId());
                        if (courseItems == null) {
                            courseItems = new ArrayList<>();
                        }
                        PingpangListAdapter pingpangListAdapter = new PingpangListAdapter(CourseQuickActivity.this, courseItems);
                        itemList.setAdapter(pingpangListAdapter);
                        if (courseItems.size() > 0) {
                            // Keeps the same code, or takes the last one when that code is now
                            // past the end. Example: deleting code 5 of 5 leaves 4 items, and 5 >=
                            // 4 selects 4; deleting code 2 of 5 selects code 2.
                            selectCourseItem(deletedCode >= courseItems.size() ? courseItems.size() : deletedCode);
                        }
                        itemList.scrollToPosition(pingpangListAdapter.getItemCount() - 1);
                    }
                })
                .show();
    }

    /**
     * Type 2 courses read all their items; other types read those of grade 1, the grade play-now
     * passes on. The adapter is rebuilt and code 1 is selected whenever the list is not empty.
     */
    private void loadCourseItems(Long courseId) {
        if (course.getCourseType() == 2) {
            courseItems = CourseDao.queryCourseItems(database, courseId);
        } else {
            courseItems = CourseDao.queryCourseItemsByExtra(database, courseId, 1);
        }
        PingpangListAdapter pingpangListAdapter = new PingpangListAdapter(CourseQuickActivity.this, courseItems);
        itemList.setAdapter(pingpangListAdapter);
        if (courseItems.size() > 0) {
            selectCourseItem(1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.course_quick_activity;
    }

    private List<String> buildDeviceList() {
        List<String> ret = new ArrayList<>();
        ((AppApplication) this.getApplication()).getDevices();
        return ret;
    }

    /**
     * Lets the user pick a ball count from 1 to 30 for the selected item. The choice lives only in
     * memory and on screen until saveCourseItems runs.
     */
    private void showBallNumberPicker() {
        if (selectedItem == null) {
            ToastUtils.show("未选定发球动作");
            return;
        }
        List<String> data = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            data.add("发" + i + "球");
        }
        new ListPickerDialog.Builder(this)
                .setItems(data)
                .setListener(new ListPickerDialog.OnListener<String>() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                    }

                    @Override
                    public void onSelected(BaseDialog dialog, final int position, final String data) {
                        // position is 0-based: the third entry, position 2, stores 3.
                        launchNumberText.setText((position + 1) + "");
                        selectedItem.setSendNum(position + 1);
                    }
                })
                .show();
    }

    /**
     * Clears testing and sends the stop command, so a later reply does not send the follow-up.
     * When no device is connected it only shows a toast, and testing keeps its value.
     */
    private void stopTest() {
        if (!BluetoothDiscoveryService.getInstance().isConnected()) {
            ToastUtils.show("未连接任何设备");
            return;
        }
        this.testing = false;
        BluetoothDiscoveryService.getInstance().sendHex("A55A018C02EA");
    }

    /**
     * testType 0 tests only the selected item with 5 and 20; any other value tests every item
     * with 30 and 60. Arguments follow the play-now call in onClick: ball count, train time,
     * interval, then a flag that is 1 here and 0 there.
     */
    private void startTest(int testType) {
        if (selectedItem == null) {
            ToastUtils.show("未选定发球动作");
            return;
        }
        if (!BluetoothDiscoveryService.getInstance().isConnected()) {
            ToastUtils.show("未连接任何设备");
            return;
        }

        // buildCourseCommand receives this new list, holding either the selected item or every
        // item.
        List<CourseItem> courseItemList = new ArrayList<>();
        if (testType == 0) {
            courseItemList.add(selectedItem);
        } else {
            for (CourseItem courseItem : courseItems) {
                courseItemList.add(courseItem);
            }
        }
        // Falls back to "right" when the preference was never written; play-now reads the same key
        // with the same default.
        String chipaiWay = prefs.getString(AppConstants.SET_CHIPAI_WAY_KEY, "right");
        // Raised before sending so that testHandler case 102 finds it set when the device answers
        // and sends the follow-up once.
        this.testing = true;
        /**
         * 发送测试指令,经过握手回调后再生效
         */
        String cmd = CommandUtils.buildCourseCommand(courseDesc, courseItemList, testType == 0 ? 5 : 30, testType == 0 ? 20 : 60, 1, 1, chipaiWay);
        BluetoothDiscoveryService.getInstance().sendHex(cmd);

    }

    /**
     * Only -1, 0 and 1 mark a button; any other value leaves all three cleared.
     */
    private void highlightSpinType(int spinType) {
        // All three buttons are reset first, so only the chosen one stays marked.
        backSpinBtn.setBackgroundDrawable(transparentBackground);
        noSpinBtn.setBackgroundDrawable(transparentBackground);
        topSpinBtn.setBackgroundDrawable(transparentBackground);
        backSpinBtn.setTextColor(darkTextColor);
        noSpinBtn.setTextColor(darkTextColor);
        topSpinBtn.setTextColor(darkTextColor);
        Button button;
        switch (spinType) {
            case -1:
                backSpinBtn.setBackgroundDrawable(activeBackground);
                button = backSpinBtn;
                break;
            case 0:
                noSpinBtn.setBackgroundDrawable(activeBackground);
                button = noSpinBtn;
                break;
            case 1:
                topSpinBtn.setBackgroundDrawable(activeBackground);
                button = topSpinBtn;
                break;
            default:
                return;
        }
        button.setTextColor(lightTextColor);
    }

    /**
     * Writes the whole courseItems list through updateCourseItemsWithPos. Nothing is written while
     * selectedItem is null, even when the list has items.
     */
    private void saveCourseItems() {
        if (selectedItem == null) {
            return;
        }
        CourseDao.updateCourseItemsWithPos(database, courseItems);
    }

    @Override
    public void initView() {

        faqiu1Btn = findViewById(R.id.faqiu_1_tiao);
        faqiu2Btn = findViewById(R.id.faqiu_2_tiao);
        ballPosBtn1 = findViewById(R.id.ball_pos_btn1);
        ballPosBtn2 = findViewById(R.id.ball_pos_btn2);
        ballPosBtn3 = findViewById(R.id.ball_pos_btn3);
        ballPosBtn4 = findViewById(R.id.ball_pos_btn4);
        ballPosBtn5 = findViewById(R.id.ball_pos_btn5);
        ballPosBtn6 = findViewById(R.id.ball_pos_btn6);
        ballPosBtn7 = findViewById(R.id.ball_pos_btn7);
        ballPosBtn8 = findViewById(R.id.ball_pos_btn8);
        ballPosBtn9 = findViewById(R.id.ball_pos_btn9);

        clickPosBtn1 = findViewById(R.id.click_pos_1);
        clickPosBtn2 = findViewById(R.id.click_pos_2);
        clickPosBtn3 = findViewById(R.id.click_pos_3);
        clickPosBtn4 = findViewById(R.id.click_pos_4);
        clickPosBtn5 = findViewById(R.id.click_pos_5);
        clickPosBtn6 = findViewById(R.id.click_pos_6);
        clickPosBtn7 = findViewById(R.id.click_pos_7);

        clickPosBtn8 = findViewById(R.id.click_pos_8);
        clickPosBtn9 = findViewById(R.id.click_pos_9);
        // The order matters: index n-1 must hold the button for position n.
        ballPosButtons.add(ballPosBtn1);
        ballPosButtons.add(ballPosBtn2);
        ballPosButtons.add(ballPosBtn3);
        ballPosButtons.add(ballPosBtn4);
        ballPosButtons.add(ballPosBtn5);
        ballPosButtons.add(ballPosBtn6);
        ballPosButtons.add(ballPosBtn7);
        ballPosButtons.add(ballPosBtn8);
        ballPosButtons.add(ballPosBtn9);
        // Loaded once and reused by highlightBallPosition on every repaint.
        darkItemBackground = getDrawable(R.drawable.pos_item_bg_dark);
        lightItemBackground = getDrawable(R.drawable.pos_item_bg_light);
        ballItemBackground = getDrawable(R.drawable.pos_item_ball_bg);
        Drawable drawable = getDrawable(R.drawable.table_device_icon);
        rotateIcon = new RotateDrawable();
        rotateIcon.setDrawable(drawable);
        rotateIcon.setPivotX(0.5f);  // 设置旋转的中心点为图标的中心
        rotateIcon.setPivotY(0.5f);  // 设置旋转的中心点为图标的中心
        rotateIcon.setFromDegrees(-25);  // 设置旋转的起始角度为-25度
        rotateIcon.setToDegrees(25);  // 设置旋转的结束角度为25度
        // Text colours for unmarked and marked buttons, shared by the spin and jump highlights.
        darkTextColor = getResources().getColor(R.color.black_text_color);
        lightTextColor = getResources().getColor(R.color.white);
        activeBackground = getDrawable(R.drawable.button_active_background);
        transparentBackground = getDrawable(R.drawable.button_radius_transparent);
        decreaseText = findViewById(R.id.pingpang_jian);
        increaseText = findViewById(R.id.pingpang_jia);
        playNowBtn = findViewById(R.id.play_now);
        stopTestBtn = findViewById(R.id.stop_test_btn);
        // All registered taps, whether set directly or through the id helpers below, land in
        // onClick.
        playNowBtn.setOnClickListener(this);
        stopTestBtn.setOnClickListener(this);
        saveItemBtn = findViewById(R.id.save_course_item);
        saveItemBtn.setOnClickListener(this);
        launchNumberText = findViewById(R.id.launch_number);
        launchNumberText.setOnClickListener(this);
        itemList = findViewById(R.id.pingpang_list_view);
        backSpinBtn = findViewById(R.id.lauch_xx);
        noSpinBtn = findViewById(R.id.lauch_pj);
        topSpinBtn = findViewById(R.id.lauch_sx);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemList.setLayoutManager(linearLayoutManager);
        groupTestBtn = findViewById(R.id.group_test_btn);
        // Created once and reused. resetCourse shows it, and its callbacks along with testHandler
        // cases 1 and -10 dismiss it.
        loadingDialog = new WaitDialog.Builder(this).setMessage(getString(R.string.common_dealing)).create();

        // One builder serves every More menu; showMoreMenu sets fresh items and a fresh listener
        // each time it opens.
        chooseDialog = new ListPickerDialog.Builder(this);
        setOnClickListener(ballPosBtnIds);
        setOnClickListener(clickPosBtnIds);
        setOnClickListener(R.id.lauch_sx, R.id.lauch_pj, R.id.lauch_xx, R.id.faqiu_1_tiao, R.id.faqiu_2_tiao);
        setOnClickListener(R.id.pingpang_jia, R.id.pingpang_jian, R.id.group_test_btn);
        ballArcView = findViewById(R.id.ballArcView);
        ballLineView = findViewById(R.id.ballLineView);
    }

    @Override
    public void initData() {
        pendingMessage = new Message();
        pendingMessage.what = 1000;
        prefs = getSharedPreferences(AppConstants.SESSION_PREF_NAME, MODE_PRIVATE);
        // Opens the database that every later CourseDao call uses.
        this.database = (dbHelper = new DatabaseHelper(this, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION)).getWritableDatabase();
        // A missing or zero courseId means a new course, which the user must name first.
        long courseId = getIntent().getLongExtra("courseId", 0);
        goDiyCourse = getIntent().getBooleanExtra("goDiyCourse", false);
        courseDesc = prefs.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        if (courseId == 0) {
            // Not cancelable, so the dialog ends only through confirm, or through cancel, which
            // closes the screen.
            new InputDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle("请输入课程名称")
                    .setContent("")
                    .setHint("请输入课程名称")
                    .setConfirm(getString(R.string.common_confirm))
                    // 设置取消按钮文本
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(new InputDialog.OnListener() {
                        @Override
                        public void onCancel(BaseDialog dialog) {
                            // Without a course there is nothing to edit, so cancelling closes the
                            // screen.
                            finish();
                            dialog.dismiss();
                        }

                        @Override
                        public void onShow(BaseDialog dialog) {
                            // Starts the -11 polling with a 200 ms delay; that polling ends the
                            // activity if the dialog closes before a course exists.
                            nameDialog = dialog;
                            testHandler.sendEmptyMessageDelayed(-11, 200);
                        }

                        @Override
                        public void onConfirm(BaseDialog dialog, String content) {
                            // The dialog has closed by now; it is shown again so the user can retry.
                            if (content.isEmpty()) {
                                toast("课程名称不能为空");
                                dialog.show();
                                return;
                            }
                            try {
                                Course entity = new Course();
                                // The new course uses the current time in milliseconds as its id
                                // and has type 2, the type that addCourseItem adds rows for and
                                // that loadCourseItems reads with queryCourseItems.
                                entity.setId(System.currentTimeMillis());
                                entity.setCourseName(content);
                                entity.setCourseType(2);
                                entity.setOrderNum(100);
                                entity.setCourseDesr(courseDesc);
                                CourseDao.insertCourse(database, entity);
                                // Re-read so that course holds the stored row. Its non-null id
                                // also stops the -11 polling from finishing the activity.
                                course = CourseDao.queryCourseById(database, entity.getId());

                                new TipsDialog.Builder(getActivity()).setIcon(R.drawable.tips_finish_ic)
                                        .setMessage(R.string.common_success)
                                        .setDuration(2000)
                                        .show();
                                // Storing the id in the intent makes the following initData call
                                // take the existing-course branch. That branch loads items, builds
                                // the name lists and sets the title.
                                getIntent().putExtra("courseId", entity.getId());
                                // lastActionTime is still -1 here because no item has been
                                // selected, so the gate passes and the first item is built from
                                // the current position, spin and jump fields.
                                addCourseItem();
                                initData();
                            }catch (Exception e){
                                e.printStackTrace();
                                new TipsDialog.Builder(getActivity()).setIcon(R.drawable.tips_error_ic)
                                        .setMessage(R.string.system_error)
                                        .setDuration(2000)
                                        .show();
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();


        } else {
            // course becomes the stored row, so its type decides which query loadCourseItems runs.
            course = CourseDao.queryCourseById(database, courseId);
            loadCourseItems(course.getId());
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
            getTitleBar().setTitle(course.getCourseName());
            courseDesc = prefs.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        }
        testHandler.sendEmptyMessage(0);
        String deviceModel=prefs.getString(AppConstants.SET_DEVICE_MODEL_KEY, "");
        // Hides the cexuan_text view when the stored device model, read from the same key as
        // courseDesc, contains the checked substring.
        if(deviceModel.contains("voli-mini")){
           findViewById(R.id.cexuan_text).setVisibility(View.GONE);
        }
        // Posted with a 1500 ms delay on each initData call. If nothing is selected by then,
        // uiHandler creates a detached item from the working values.
        Message msg = new Message();
        msg.what = -99;
        uiHandler.sendMessageDelayed(msg, 1500);
    }

    @Override
    public void onDataSent(byte[] data, BluetoothDevice device) {

    }

    @Override
    public void onDataReceived(byte[] data, BluetoothDevice device) {
        // String.equals is case-sensitive, so a match needs HexUtil.toHex to produce the same
        // letter case as these constants.
        String hexData = HexUtil.toHex(data);
        Log.d(BluetoothDiscoveryService.TAG, "receive " + hexData);
        // Only these two exact replies are acted on. Both are handed to testHandler so the toast
        // and the follow-up send run on its thread, and any other reply is only logged.
        if (hexData.equals("A55A01A1C2F7")) {
            testHandler.sendEmptyMessage(100);
        }
        if (hexData.equals("A55A01C0031F")) {
            testHandler.sendEmptyMessage(102);
        }
    }

    /**
     * The remaining listener callbacks are empty; this screen reacts only to received data.
     */
    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onConnecting(BluetoothDevice device) {

    }

    @Override
    public void onConnected(BluetoothDevice device) {

    }

    @Override
    public void onDisconnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, String message) {

    }

    @Override
    public void onDiscoveryFinished() {

    }

    @Override
    public void onRssiUpdate(int rssi, BluetoothDevice device) {

    }

    @Override
    public void onError(String message) {

    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        // Keeps the base status bar setup and sets the status bar colour to white.
        return super.createStatusBarConfig()
                .statusBarColor(R.color.white);
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's back button takes the same path as the system back key: save, stop, then
        // finish.
        onBackPressed();
    }

    /**
     * Marks the item whose qiuCode equals qiucode, copies its position, jump number and spin into
     * the working fields, and repaints the controls. If no item matches, every item loses its
     * selected flag, but selectedItem and the working fields keep their old values.
     */
    public void selectCourseItem(int qiucode) {
        // Arms the 1500 ms gate in addCourseItem and deleteCourseItem, even when no item matches.
        lastActionTime = System.currentTimeMillis();
        for (CourseItem courseItem : courseItems) {
            courseItem.setSelected(false);
        }
        for (CourseItem courseItem : courseItems) {
            // Null items and null codes are skipped.
            if (courseItem == null || courseItem.getQiuCode() == null) {
                continue;
            }
            // getQiuCode returns an Integer, which is unboxed against the int here, so the
            // comparison is by value.
            if (courseItem.getQiuCode() == qiucode) {
                selectedItem = courseItem;
                selectedItem.setSelected(true);
                // Copied so that the next uiHandler message and the next addCourseItem start from
                // this item's values.
                ballNumber = selectedItem.getPosCode();
                jumpNum = selectedItem.getJumpNum();
                spinType = selectedItem.getXuanType();
                highlightBallPosition(selectedItem.getPosCode());
                launchNumberText.setText("" + courseItem.getSendNum());
                faqiu1Btn.setBackgroundDrawable(getDrawable(R.drawable.button_radius_transparent));
                faqiu2Btn.setBackgroundDrawable(getDrawable(R.drawable.button_radius_transparent));
                faqiu1Btn.setTextColor(darkTextColor);
                faqiu2Btn.setTextColor(darkTextColor);
                if (selectedItem.getJumpNum() == 1) {
                    faqiu1Btn.setBackgroundDrawable(getDrawable(R.drawable.button_active_background));
                    faqiu1Btn.setTextColor(lightTextColor);
                }
                if (selectedItem.getJumpNum() == 2) {
                    faqiu2Btn.setBackgroundDrawable(getDrawable(R.drawable.button_active_background));
                    faqiu2Btn.setTextColor(lightTextColor);
                }

                highlightSpinType(courseItem.getXuanType());
                testHandler.sendEmptyMessageDelayed(0, 1000);
                firstLoad = false;
                break;
            }
        }

        // A new adapter is built on each call so the list redraws the selected flags. Code qiucode
        // sits at index qiucode-1; for example, code 4 scrolls to index 3.
        PingpangListAdapter pingpangListAdapter = new PingpangListAdapter(CourseQuickActivity.this, courseItems);
        itemList.setAdapter(pingpangListAdapter);
        itemList.scrollToPosition(qiucode - 1);

    }

    /**
     * Opens the More menu with rename and delete, plus reset for courses whose type is not 2. The
     * tapped entry is matched by comparing its text with the three strings, not by its position.
     */
    public void showMoreMenu() {
        List<String> items = new ArrayList<>();
        String modify = getContext().getResources().getString(R.string.course_setname);
        String delete = getContext().getResources().getString(R.string.course_delete);
        String revertDefault = getContext().getResources().getString(R.string.common_save_reset);
        items.add(modify);
        items.add(delete);
        // 添加对应的操作按钮
        if (course.getCourseType() != 2) {
            items.add(revertDefault);
        }
        chooseDialog.setItems(items)
                .setListener(new ListPickerDialog.OnListener<String>() {
                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }

                    @Override
                    public void onSelected(BaseDialog dialog, final int position, final String data) {
                        if (items.get(position).equals(revertDefault)) {
                            resetCourse();
                        } else if (items.get(position).equals(modify)) {
                            new InputDialog.Builder(getContext())
                                    .setTitle("请输入课程名称")
                                    .setContent("")
                                    .setHint("请输入课程名称")
                                    .setConfirm(getString(R.string.common_confirm))
                                    // 设置取消按钮文本
                                    .setCancel(getString(R.string.common_cancel))
                                    .setListener(new InputDialog.OnListener() {
                                        @Override
                                        public void onCancel(BaseDialog dialog) {

                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog, String content) {
                                            // An empty name only shows a toast. Unlike the
                                            // creation dialog in initData, this dialog is not
                                            // shown again.
                                            if (content.isEmpty()) {
                                                toast("课程名称不能为空");
                                                return;
                                            }
                                            try {
                                                // The title changes before the database write, so if
                                                // updateCourse throws, the error tip appears while
                                                // the title and course already hold the new name.
                                                getTitleBar().setTitle(content);
                                                course.setCourseName(content);
                                                CourseDao.updateCourse(database, course);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                                new TipsDialog.Builder(getActivity()).setIcon(R.drawable.tips_error_ic)
                                                        .setMessage(R.string.system_error)
                                                        .setDuration(2000)
                                                        .show();
                                            }

                                        }
                                    })
                                    .show();
                        } else if (items.get(position).equals(delete)) {
                            new MessageDialog.Builder(getActivity())
                                    .setTitle(R.string.common_operate)
                                    .setMessage(R.string.course_delete_confirm)
                                    // 确定按钮文本
                                    .setConfirm(getString(R.string.common_confirm))
                                    // 设置取消按钮文本
                                    .setCancel(getString(R.string.common_cancel))
                                    .setListener(new MessageDialog.DialogListener() {

                                        @Override
                                        public void onCancel(BaseDialog dialog) {

                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            // Removes the course row. What follows is left to
                                            // CourseQuickFinishListener, attached as the dismiss
                                            // listener of the 2 s success tip.
                                            CourseDao.deleteCourse(database, course.getId());
                                            new TipsDialog.Builder(getActivity()).setIcon(R.drawable.tips_finish_ic)
                                                    .setMessage(R.string.common_success)
                                                    .setDuration(2000)
                                                    .addOnDismissListener(new CourseQuickFinishListener(CourseQuickActivity.this))
                                                    .show();
                                        }
                                    })
                                    .show();
                        }
                    }
                })
                .show();
    }

    /**
     * After confirmation, posts CourseItemsApi for this course id, replaces the local course with
     * the one returned, and reloads its items. The wait dialog stays up until the request succeeds
     * or fails.
     */
    private void resetCourse() {
        new MessageDialog.Builder(getActivity())
                .setTitle(R.string.common_operate)
                .setMessage(R.string.course_item_reset_confirm)
                // 确定按钮文本
                .setConfirm(getString(R.string.common_confirm))
                // 设置取消按钮文本
                .setCancel(getString(R.string.common_cancel))
                .setListener(new MessageDialog.DialogListener() {

                    @Override
                    public void onCancel(BaseDialog dialog) {

                    }

                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        loadingDialog.show();
                        EasyHttp.post(CourseQuickActivity.this)
                                .api(new CourseItemsApi().setCourseId(course.getId())).request(new HttpCallback<HttpData<Course>>(CourseQuickActivity.this) {
                                    @Override
                                    public void onSucceed(HttpData<Course> result) {
                                        loadingDialog.dismiss();
                                        // A success without data changes nothing locally.
                                        if (result.getData() == null) {
                                            ToastUtils.show("无效操作");
                                            return;
                                        }
                                        Course newCourse = result.getData();
                                        // The returned course takes the local id, so replaceCourse
                                        // overwrites this course instead of adding another one.
                                        newCourse.setId(course.getId());
                                        CourseDao.replaceCourse(database, newCourse);
                                        ToastUtils.show("恢复默认成功");
                                        // Reset is offered only for courses whose type is not 2,
                                        // so this reload goes through the extra-1 query.
                                        loadCourseItems(course.getId());
                                    }

                                    @Override
                                    public void onFail(Exception e) {
                                        // Closes the wait dialog first, then leaves error
                                        // reporting to the callback's default onFail.
                                        loadingDialog.dismiss();
                                        super.onFail(e);
                                    }
                                });

                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending -11 poll so it cannot call finish or repost itself after
        // destruction.
        testHandler.removeMessages(-11);
    }

    /**
     * Handles every tap in two passes. First, named buttons run their action; then position and
     * jump buttons are turned into a uiHandler message.
     */
    @Override
    public void onClick(View v) {
        // A fresh Message is made for each tap, since the previous one may still be queued in
        // testHandler.
        pendingMessage = new Message();
        pendingMessage.what = 1000;
        if (v == this.increaseText) {
            addCourseItem();
        } else if (v == this.decreaseText) {
            deleteCourseItem();
        } else if (v == this.topSpinBtn) {
            Message msg = new Message();
            msg.what = 101;
            msg.obj = AppConstants.XUAN_TYPE_TOP;
            uiHandler.sendMessage(msg);
        } else if (v == this.noSpinBtn) {
            Message msg = new Message();
            msg.what = 101;
            msg.obj = AppConstants.XUAN_TYPE_FLAT;
            uiHandler.sendMessage(msg);
        } else if (v == this.backSpinBtn) {
            Message msg = new Message();
            msg.what = 101;
            msg.obj = AppConstants.XUAN_TYPE_BACK;
            uiHandler.sendMessage(msg);
        } else if (v == this.launchNumberText) {
            showBallNumberPicker();
        } else if (v == this.saveItemBtn) {
            saveCourseItems();
        } else if (v == this.groupTestBtn) {
            // The prompt is queued even when startTest has returned early for a missing selection
            // or device.
            startTest(1);
            pendingMessage.obj = "组合测试";
            testHandler.sendMessage(pendingMessage);
        } else if (v == this.stopTestBtn) {
            stopTest();
            pendingMessage.obj = "停止测试";
            testHandler.sendMessage(pendingMessage);
        } else if (v == this.playNowBtn) {
            saveCourseItems();
            Intent intent;
            // Normal path: build the whole course command here and pass it to DeviceTrainActivity.
            if (!goDiyCourse) {
                pendingMessage.obj = "开始练习了";
                testHandler.sendMessage(pendingMessage);
                saveCourseItems();
                intent = new Intent(this, DeviceTrainActivity.class);
                intent.putExtra("courseId", course.getId());
                // The defaults of 3, 100 and 60 apply unless the stored DeviceParam has a course
                // id set; in that case its interval, times and train time are used.
                DeviceParam param = CourseDao.queryDeviceParam(database, null);
                int interval = 3;
                int qiuNum = 100;
                int trainTime = 60;
                if (param.getCourseId() != null) {
                    interval = param.getQiuInterval();
                    qiuNum = param.getTimes();
                    trainTime = param.getTrainTime();
                }
                String chipaiWay = prefs.getString(AppConstants.SET_CHIPAI_WAY_KEY, "right");
                // With no stored parameters this becomes buildCourseCommand(courseDesc,
                // courseItems, 100, 60, 3, 0, chipaiWay).
                String courseCMD = CommandUtils.buildCourseCommand(courseDesc, courseItems, qiuNum, trainTime, interval, 0, chipaiWay);
                // The interval travels under the key runway.
                intent.putExtra("runway", interval);
                intent.putExtra("qiuNum", qiuNum);
                intent.putExtra("trainTime", trainTime);
                intent.putExtra("courseCMD", courseCMD);
                intent.putExtra("courseGrade", 1);
            } else {
                // The DIY path passes only the course id and grade, the grade under the key
                // coursegrade.
                intent = new Intent(getContext(), CourseDetailActivity.class);
                intent.putExtra("courseId", course.getId());
                intent.putExtra("coursegrade", 1);
            }
            startActivity(intent);
            // Set in both branches so that onResume reloads the items when the user comes back.
            returnedFromDetail = true;
        }
        // what starts at 0, so a tap that matches none of the buttons below is not sent by the
        // first check.
        Message msg = new Message();

        if (v == findViewById(R.id.faqiu_1_tiao)) {
            msg.what = 102;
            msg.obj = 1;
        } else if (v == findViewById(R.id.faqiu_2_tiao)) {
            msg.what = 102;
            msg.obj = 2;
        } else if (v == findViewById(R.id.ball_pos_btn1)) {
            msg.what = 100;
            msg.obj = 1;
        } else if (v == findViewById(R.id.ball_pos_btn2)) {
            msg.what = 100;
            msg.obj = 2;
        } else if (v == findViewById(R.id.ball_pos_btn3)) {
            msg.what = 100;
            msg.obj = 3;
        } else if (v == findViewById(R.id.ball_pos_btn4)) {
            msg.what = 100;
            msg.obj = 4;
        } else if (v == findViewById(R.id.ball_pos_btn5)) {
            msg.what = 100;
            msg.obj = 5;
        } else if (v == findViewById(R.id.ball_pos_btn6)) {
            msg.what = 100;
            msg.obj = 6;
        } else if (v == findViewById(R.id.ball_pos_btn7)) {
            msg.what = 100;
            msg.obj = 7;
        } else if (v == findViewById(R.id.ball_pos_btn8)) {
            msg.what = 100;
            msg.obj = 8;
        } else if (v == findViewById(R.id.ball_pos_btn9)) {
            msg.what = 100;
            msg.obj = 9;
        }
        // 只有点中发球条或球位按钮时才发送
        if (msg.what != 0) {
            uiHandler.sendMessage(msg);
        }
        // After a first-grid tap the view is not a click_pos button, so the else branch returns
        // and the message is not sent twice. Example: click_pos_4 arrives here with what 0 and
        // posts what 100 with obj 4.
        if (v == findViewById(R.id.click_pos_1)) {
            msg.what = 100;
            msg.obj = 1;
        } else if (v == findViewById(R.id.click_pos_2)) {
            msg.what = 100;
            msg.obj = 2;
        } else if (v == findViewById(R.id.click_pos_3)) {
            msg.what = 100;
            msg.obj = 3;
        } else if (v == findViewById(R.id.click_pos_4)) {
            msg.what = 100;
            msg.obj = 4;
        } else if (v == findViewById(R.id.click_pos_5)) {
            msg.what = 100;
            msg.obj = 5;
        } else if (v == findViewById(R.id.click_pos_6)) {
            msg.what = 100;
            msg.obj = 6;
        } else if (v == findViewById(R.id.click_pos_7)) {
            msg.what = 100;
            msg.obj = 7;
        } else if (v == findViewById(R.id.click_pos_8)) {
            msg.what = 100;
            msg.obj = 8;
        } else if (v == findViewById(R.id.click_pos_9)) {
            msg.what = 100;
            msg.obj = 9;
        } else {
            return;
        }

        // Example: what 100 with obj 4 sets ballNumber to 4 and marks ball_pos_btn4.
        uiHandler.sendMessage(msg);

    }

    /**
     * Saves, sends the stop command, and finishes without calling the base onBackPressed.
     */
    @Override
    public void onBackPressed() {
        saveCourseItems();
        // With no device connected, stopTest only shows a toast, and the screen still closes.
        stopTest();
        finish();

    }

    @Override
    public void onRightClick(View v) {
        showMoreMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after returning from the screen that play-now opened.
        if (returnedFromDetail) {
            loadCourseItems(course.getId());
        }
        // Registers this activity with the shared service on every resume so that onDataReceived
        // gets the device's replies.
        BluetoothDiscoveryService.getInstance().setListener(this);
        // Sent on every resume. A reply equal to the first string checked in onDataReceived leads
        // to the connected toast.
        BluetoothDiscoveryService.getInstance().sendHex("A55A01A00337");
        // Cleared after use, so only the first resume after play-now reloads the items.
        returnedFromDetail = false;
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Set by play-now; onResume reads it and clears it.
     */
    private boolean returnedFromDetail = false;
}
