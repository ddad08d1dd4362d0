/*
 * Drives the three course editors end to end. setUp signs in against the backend, seeds the
 * nine-grid sample table, binds and connects robot 1001 over Bluetooth, and starts the home page
 * until its landing positions are stored. Each test then creates a course through an editor's
 * naming dialog and edits it with clicks and taps. It checks three views of the same data: the
 * rows CourseDao reads back, the last frames the robot received, and the texts the preview shows.
 * The database handle is opened with the app's DatabaseHelper on ppangPhoneApp.db, so the test
 * reads what the screens wrote.
 */
package com.torrodor.pprobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.torrodor.pprobot.app.AppActivity;
import com.torrodor.pprobot.http.api.LoginApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.CourseSample;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.other.DatabaseHelper;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.ui.activity.CourseDetailActivity;
import com.torrodor.pprobot.ui.activity.CourseDetailJggActivity;
import com.torrodor.pprobot.ui.activity.CoursePreviewActivity;
import com.torrodor.pprobot.ui.activity.CoursePreviewJggActivity;
import com.torrodor.pprobot.ui.activity.CourseQuickActivity;
import com.torrodor.pprobot.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.course.db.AppConstants;
import app.course.db.CommandUtils;
import app.course.db.CourseDao;
import stub.robot.Robot;

/** The three course editors: a course made and changed there is what the previews show and the robot is sent */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourseEditorsTest {

    /**
     * Compared whole with what the robot last received. START must directly follow the course
     * command, and STOP must close each test run.
     */
    private static final String START = "A55A01880329";
    private static final String STOP = "A55A018C02EA";
    /** The model of robot 1001 of the backend seed */
    private static final String MODEL = "悠有-voli-x3-bt";

    private Application app;
    /**
     * Each of these is made again for every test by setUp. robot is the one placed in Bluetooth
     * range there, and its frames() is the record that every send check reads.
     */
    private Phone phone;
    private Robot robot;
    /**
     * Opened with the app's DatabaseHelper and its DATABASE_VERSION, so the schema matches what
     * the editors write.
     */
    private SQLiteDatabase db;

    /**
     * Signed in, a robot connected, and the home page started: it stores the robot's landing positions from the backend.
     * The nine-grid samples, which only the older home screen downloads, as it stores them
     */
    @Before
    public void setUp() throws Exception {
        // Brought up first, because the sign-in below posts to it.
        Phone.backend();
        app = RuntimeEnvironment.getApplication();
        // Granted before any screen starts, as a Bluetooth scan for the robot needs location
        // permission on Android.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        phone = new Phone(app);
        db = new DatabaseHelper(app, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION).getWritableDatabase();
        List<CourseSample> samples = new ArrayList<>();
        // 9 positions × 3 spin types (-1, 0, 1) × 3 grades give 81 samples.
        for (int pos = 1; pos <= 9; pos++) {
            for (int xuan = -1; xuan <= 1; xuan++) {
                for (int n = 1; n <= 3; n++) {
                    CourseSample sample = new CourseSample();
                    // The id pos*100 + n*10 + xuan + 1 is unique for each sample. For example,
                    // position 3, grade 1 and top spin (xuan 1) give 300 + 10 + 2 = 312.
                    sample.setId((long) (pos * 100 + n * 10 + xuan + 1));
                    sample.setPosition(pos);
                    sample.setNandu(n);
                    sample.setXuanType(xuan);
                    // The angle is 3, 4 or 5 by grid column: cell 3 gives (3 - 1) % 3 + 3 = 5.
                    sample.setAngle((pos - 1) % 3 + 3);
                    // The spin value is 30, 40 or 50 for xuan -1, 0 and 1.
                    sample.setXuanVal(40 + 10 * xuan);
                    // Cell 3 at grade 1 gives 40 + 15 + 1 = 56, the speed the nine-grid test
                    // expects.
                    sample.setQiusu(40 + 5 * pos + n);
                    // The curve is 11 to 13 by grade; one click up on cell 3 at grade 1 gives the
                    // 12 the nine-grid test checks.
                    sample.setHudu(10 + n);
                    samples.add(sample);
                }
            }
        }
        CourseDao.insertSamples(db, samples);
        // signed in, as the home page is only for signed-in users
        List<HttpData<?>> answer = new ArrayList<>();
        OnHttpListener<Object> screen = new OnHttpListener<Object>() {
            @Override
            public void onSucceed(Object result) {
                answer.add((HttpData<?>) result);
            }

            @Override
            public void onFail(Exception e) {}
        };
        // Posted under a RESUMED owner because no screen is open yet. The empty HttpCallback
        // subclass hands the result to screen, which casts it.
        EasyHttp.post(new AppStartTest.ResumedOwner()).api(new LoginApi().setPhone("13800138000").setPassword("123456"))
                .request(new HttpCallback<HttpData<Object>>(screen) {});
        // Up to 100 steps of 50 ms. answer.get(0) below throws if nothing arrived.
        for (int i = 0; i < 100 && answer.isEmpty(); i++) {
            phone.run(50);
        }
        // 200 is the success code inside HttpData, not the HTTP status.
        assertEquals(200, answer.get(0).getCode());
        // robot 1001 of the backend, bound on an earlier start
        app.getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.SET_DEVICE_MODEL_KEY, MODEL).putString(AppConstants.SET_DEVICE_MAC_KEY, Robot.MAC).commit();
        // The robot is placed in range before the connection is asked for. near returns it so that
        // its frames can be read later.
        robot = phone.near(new Robot());
        // Connects by the same MAC stored in the preferences just above.
        BluetoothDiscoveryService.getInstance().connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Robot.MAC));
        phone.launch(new Intent(app, HomeActivity.class));
        // Waits up to 100 × 100 ms for both the connection and the downloaded positions.
        for (int i = 0; i < 100 && (!BluetoothDiscoveryService.getInstance().isConnected()
                || CourseDao.queryCoursePositions(db).isEmpty()); i++) {
            phone.run(100);
        }
        assertTrue(BluetoothDiscoveryService.getInstance().isConnected());
        // Exactly 54 positions; a changed seed or a position stored twice would show here.
        assertEquals(54, CourseDao.queryCoursePositions(db).size());
    }

    private void click(int id) throws InterruptedException {
        // The click on the top screen is followed by 100 ms of running. A view id missing from
        // that screen throws NullPointerException.
        phone.top().findViewById(id).performClick();
        phone.run(100);
    }

    /** Opens the editor with no course and names the new one; its id */
    private long create(Class<? extends Activity> editor, String name) throws InterruptedException {
        // Opening an editor without a courseId leads to the name dialog; the 2000 ms run lets the
        // new course be stored.
        phone.launch(new Intent(app, editor));
        phone.run(300);
        name(name);
        phone.run(2000);
        // The id is the courseId extra of whichever screen is on top, or 0 when it has none;
        // CourseDao then finds nothing for 0.
        return phone.top().getIntent().getLongExtra("courseId", 0);
    }

    /** Types into the name dialog and confirms */
    private void name(String name) {
        // This helper does no waiting; its callers run the phone afterwards.
        phone.type("请输入课程名称", name);
        phone.tap("确定");
    }

    private void menu() throws InterruptedException {
        ((AppActivity) phone.top()).getTitleBar().getChildAt(2).performClick();
        // Child index 2 of the title bar is the menu these tests open, so a change in the bar's
        // child order breaks every caller.
        phone.run(200);
    }

    private String lastFrame() {
        List<String> frames = robot.frames();
        // Throws IndexOutOfBoundsException when the robot has received nothing, which fails the
        // test wherever a frame was expected.
        return frames.get(frames.size() - 1);
    }

    @Test
    public void quickEditorMakesACourseThePreviewAndTheRobotSee() throws Exception {
        long id = create(CourseQuickActivity.class, "快攻");
        // action 1 lands on 3, with top spin and two bounces; action 2 is added after it
        click(R.id.ball_pos_btn3);
        phone.tap("上旋");
        phone.tap("两跳");
        phone.tap("保存");
        // Gives the save 1600 ms to complete before action 2 is added.
        phone.run(1600);
        click(R.id.pingpang_jia);
        // renamed from the title-bar menu
        menu();
        // The first confirm answers the menu; the name dialog then opens again for the new name.
        phone.tap("确定");
        phone.run(200);
        name("快攻二");
        phone.run(200);
        List<CourseItem> items = CourseDao.queryCourseItems(db, id);
        assertEquals("快攻二", CourseDao.queryCourseById(db, id).getCourseName());
        assertEquals(2, items.size());
        CourseItem first = items.get(0);
        // The fields are compared in the order posCode, xuanType, jumpNum, qiusu, xuanVal.
        assertEquals(Arrays.asList(3, 1, 2, 44, 30), Arrays.asList(first.getPosCode(), first.getXuanType(),
                first.getJumpNum(), first.getQiusu(), first.getXuanVal()));
        // group test: the course, then start once the robot has taken it; stop
        phone.tap("组合测试");
        phone.run(500);
        List<String> frames = robot.frames();
        // The course frame is checked second to last because START follows it. buildCourseCommand
        // is given the items read from the database, so the check is on the frame that was sent,
        // not on the command format.
        assertEquals(CommandUtils.buildCourseCommand(MODEL, items, 30, 60, 1, 1, "right"), frames.get(frames.size() - 2));
        assertEquals(START, lastFrame());
        phone.tap("停止测试");
        phone.run(300);
        assertEquals(STOP, lastFrame());
        // Back closes the editor; the preview is then opened on the same course id.
        phone.top().onBackPressed();
        phone.run(300);
        phone.launch(new Intent(app, CoursePreviewActivity.class).putExtra("courseId", id));
        phone.run(300);
        // The list of texts serves as the assertion message, so a miss shows what was on screen.
        assertTrue(phone.texts().toString(), phone.texts().containsAll(Arrays.asList("44", "上旋30")));
    }

    @Test
    public void detailEditorMakesACourseThePreviewAndTheRobotSee() throws Exception {
        long id = create(CourseDetailActivity.class, "定点");
        // speed up, curve down, top spin, then left side spin 2 from the side-spin picker
        click(R.id.speed_jia);
        click(R.id.hudu_jian);
        phone.tap("上旋");
        // Opens the side-spin picker; its confirm stores the choice as cexuan -2.
        click(R.id.launch_cexuan);
        phone.tap("确定");
        phone.run(100);
        // an action added and deleted again: the edits then go to action 1
        click(R.id.pingpang_jia);
        click(R.id.pingpang_jian);
        phone.tap("确定");
        phone.run(300);
        // Raises the ball count of action 1 to 2.
        click(R.id.qiunum_jia);
        phone.tap("保存");
        // Queried without running the phone, which relies on the save being finished when the tap
        // returns.
        List<CourseItem> items = CourseDao.queryCourseItems(db, id);
        assertEquals(1, items.size());
        CourseItem first = items.get(0);
        // The expected values are speed 61, curve 9, top spin, cexuan -2 and two balls.
        assertEquals(Arrays.asList(61, 9, 1, -2, 2), Arrays.asList(first.getQiusu(), first.getHudu(),
                first.getXuanType(), first.getCexuan(), first.getSendNum()));
        phone.tap("单动作测试");
        phone.run(500);
        List<String> frames = robot.frames();
        // The single-action test builds its command with 5 and 20, where the group test uses 30
        // and 60.
        assertEquals(CommandUtils.buildCourseCommand(MODEL, items, 5, 20, 1, 1, "right"), frames.get(frames.size() - 2));
        assertEquals(START, lastFrame());
        phone.tap("停止测试");
        phone.run(300);
        assertEquals(STOP, lastFrame());
        phone.top().onBackPressed();
        phone.run(500);
        // opened again, it shows the edit; so does the preview
        phone.launch(new Intent(app, CourseDetailActivity.class).putExtra("courseId", id));
        phone.run(1000);
        // Reopened by id, the editor must show the name, speed, curve and ball count that were
        // stored.
        assertTrue(phone.texts().toString(), phone.texts().containsAll(Arrays.asList("定点", "61", "9", "2球")));
        phone.launch(new Intent(app, CoursePreviewActivity.class).putExtra("courseId", id));
        phone.run(300);
        assertTrue(phone.texts().toString(), phone.texts().containsAll(Arrays.asList("61", "2个", "上旋30")));
    }

    @Test
    public void nineGridEditorMakesACourseThePreviewAndTheRobotSee() throws Exception {
        long id = create(CourseDetailJggActivity.class, "九宫格");
        // cell 3 with top spin: the sample row (3, grade 1, top spin); then frequency, curve, angle, side spin
        click(R.id.pos3);
        phone.tap("上旋");
        click(R.id.qiupin_jia);
        click(R.id.hudu_jia);
        ((SeekBar) phone.top().findViewById(R.id.lauch_angle_bar)).setProgress(7);
        // Choosing no side spin and confirming stores cexuan -2, the same value the detail
        // editor's picker gives.
        phone.tap("不侧旋");
        phone.tap("确定");
        phone.run(100);
        click(R.id.pingpang_jia);
        phone.tap("保存");
        List<CourseItem> items = CourseDao.queryCourseItems(db, id);
        assertEquals(2, items.size());
        CourseItem first = items.get(0);
        // Position 3, top spin, spin 50 and speed 56 come from sample 312; the frequency is 65,
        // the curve 12 (11 plus one click), the angle 7 and cexuan -2.
        assertEquals(Arrays.asList(3, 1, 50, 56, 65, 12, 7, -2), Arrays.asList(first.getPosition(), first.getXuanType(),
                first.getXuanVal(), first.getQiusu(), first.getQiupin(), first.getHudu(), first.getAngle(), first.getCexuan()));
        phone.tap("组合测试");
        phone.run(300);
        // Here the course frame must be the very last one; no START is checked after it.
        assertEquals(CommandUtils.buildCourseCommand(MODEL, items, 30, 60, 1, 1, "right"), lastFrame());
        phone.tap("停止测试");
        phone.run(300);
        assertEquals(STOP, lastFrame());
        phone.top().onBackPressed();
        phone.run(300);
        phone.launch(new Intent(app, CoursePreviewJggActivity.class).putExtra("courseId", id));
        phone.run(300);
        // The nine-grid preview must show the name, the frequency per minute, the speed and the
        // spin.
        assertTrue(phone.texts().toString(), phone.texts().containsAll(Arrays.asList("九宫格", "65个/分钟", "56", "上旋50")));
    }

    @Test
    public void aNineGridCourseWhoseLastActionIsDeletedSendsNoAction() throws Exception {
        create(CourseDetailJggActivity.class, "九宫格");
        click(R.id.pingpang_jian);
        phone.tap("确定");
        phone.run(300);
        // Frames are counted before the test; equal counts afterwards mean that nothing was sent.
        // The message lists any new frames.
        int sent = robot.frames().size();
        phone.tap("单动作测试");
        phone.run(300);
        assertEquals(robot.frames().subList(sent, robot.frames().size()).toString(), sent, robot.frames().size());
    }

    @Test
    public void anEmptyNameIsAskedForAgain() throws Exception {
        phone.launch(new Intent(app, CourseQuickActivity.class));
        phone.run(300);
        // An empty name must be refused.
        name("");
        phone.run(500);
        // a toast, among those for the robot's answers
        assertTrue(shadowOf(app).getShownToasts().stream()
                .anyMatch(toast -> "课程名称不能为空".contentEquals(Phone.find(toast.getView(), TextView.class).getText())));
        // The editor stays open so that a name can be given again.
        assertFalse(phone.top().isFinishing());
        name("快攻");
        phone.run(500);
        // The second name is stored under the id the editor now carries.
        assertEquals("快攻", CourseDao.queryCourseById(db, phone.top().getIntent().getLongExtra("courseId", 0)).getCourseName());
    }

    @Test
    public void anEditorClosedWhileANameIsAskedForLeavesNoWatchOfItsDialog() throws Exception {
        for (Class<? extends Activity> editor : Arrays.asList(CourseQuickActivity.class, CourseDetailActivity.class,
                CourseDetailJggActivity.class)) {
            phone.launch(new Intent(app, editor));
            phone.run(300);
            // closed by the system, as when the phone turns, while the name dialog shows
            phone.top().finish();
            phone.run(500);
            StringBuilder queue = new StringBuilder();
            // The text form of the main looper's queue lists each pending message's what and
            // target. No -11 message may remain for the closed editor's class.
            Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
            assertFalse(queue.toString(), queue.toString().contains("what=-11 target=" + editor.getName()));
        }
    }

    @Test
    public void aNinthActionIsRefused() throws Exception {
        // The new course already has one action, so of the 8 adds the last is refused: the limit
        // message shows and 8 rows stay stored.
        long id = create(CourseDetailActivity.class, "八个动作");
        for (int i = 0; i < 8; i++) {
            click(R.id.pingpang_jia);
        }
        assertTrue(phone.texts().contains("每门课程最多8个发球动作"));
        assertEquals(8, CourseDao.queryCourseItems(db, id).size());
    }

    @Test
    public void quickEditorRestoresABuiltInCourse() throws Exception {
        // course 101 of the backend, stored here with 7 balls for its action (the backend has 1)
        Course course = new Course();
        course.setId(101L);
        course.setCourseType(1);
        course.setCourseName("正手定点");
        CourseItem item = new CourseItem();
        item.setId(1011L);
        item.setCourseId(101L);
        item.setQiuCode(1);
        item.setSendNum(7);
        item.setExtraNum(1);
        course.setCourseItemList(Arrays.asList(item));
        // replaceCourse writes the course and its item into the tables the quick editor reads.
        CourseDao.replaceCourse(db, course);
        phone.launch(new Intent(app, CourseQuickActivity.class).putExtra("courseId", 101L));
        phone.run(300);
        TextView balls = phone.top().findViewById(R.id.launch_number);
        // The ball count shown is the stored 7, not the 1 the backend has.
        assertEquals("7", balls.getText().toString());
        // the third entry of the title-bar menu, turned to on the wheel
        menu();
        RecyclerView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.rv_picker_list);
        // Scrolls by two row heights, so the third entry comes into the wheel's centre. The height
        // is read from the first child, so the rows must all be the same height.
        wheel.scrollBy(0, 2 * wheel.getChildAt(0).getHeight());
        phone.run(300);
        // The first confirm takes the wheel's choice, and the second answers the confirmation that
        // follows.
        phone.tap("确定");
        phone.run(200);
        phone.tap("确定");
        phone.run(1000);
        assertEquals("1", balls.getText().toString());
        // Both the screen and the stored row are back at 1 ball.
        assertEquals(Integer.valueOf(1), CourseDao.queryCourseItems(db, 101L).get(0).getSendNum());
    }
}
