/*
 * Walks through training the way a person does it under Robolectric: course tabs on the home
 * pages, the train tab, the course preview, device and run settings, the running session, and two
 * custom ball views. setUp prepares the backend, grants location so the home screen scans without
 * asking, places a stub Robot near the phone, and opens preferences and the database. Tests seed
 * courses with course() and action() through CourseDao, connect the robot through the singleton
 * BluetoothDiscoveryService, tap texts, and then poll with waitFor. waitFor moves the phone
 * forward in 100 ms steps until its condition holds or time runs out, and on failure it reports
 * the screen texts and the robot's frames. Checks compare the exact hex frames the robot received,
 * along with preference values, database rows and the speech list.
 */
package com.torrodor.pprobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.DeviceParam;
import com.torrodor.pprobot.other.DatabaseHelper;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.ui.BallPosImageView;
import com.torrodor.pprobot.ui.BallView;
import com.torrodor.pprobot.ui.activity.CourseDetailActivity;
import com.torrodor.pprobot.ui.activity.CoursePreviewActivity;
import com.torrodor.pprobot.ui.activity.CourseQuickActivity;
import com.torrodor.pprobot.ui.activity.DeviceDetailActivity;
import com.torrodor.pprobot.ui.activity.DeviceSettingActivity;
import com.torrodor.pprobot.ui.activity.DeviceTrainActivity;
import com.torrodor.pprobot.ui.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.course.db.AppConstants;
import app.course.db.CourseDao;
import app.course.db.SpeechUtils;
import app.home.advahome.MiniHomeFragment;
import stub.robot.Robot;

/** The training jobs as a person does them: home pages, train tab, preview, settings, the running session */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrainingJobsTest {

    /** The model HomeActivity stores for robot 1001 of the backend seed */
    private static final String MODEL = "悠有-voli-x3-bt";
    /**
     * The id of the course stored by storeTwoActionCourse; every action built by action() belongs
     * to it.
     */
    private static final long COURSE_ID = 301;
    /**
     * A frame the running session sends after the course frame; the tests wait for it to confirm
     * that a session has begun.
     */
    private static final String START = "A55A01880329";

    private Application app;
    private Phone phone;
    private Robot robot;
    private SharedPreferences prefs;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        Phone.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        phone = new Phone(app);
        // Placed near the phone from the start, so any home launch or connect finds it.
        robot = phone.near(new Robot());
        prefs = app.getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        db = new DatabaseHelper(app, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION).getWritableDatabase();
    }

    /**
     * Only the id, ball code, angle, ball speed and spin value vary; the other fields are fixed,
     * and grade is stored as extraNum. For example, action(3013, 1, 4, 70, 30, 2) is the grade-2
     * action.
     */
    private static CourseItem action(long id, int qiuCode, int angle, int qiusu, int xuanVal, int grade) {
        CourseItem item = new CourseItem();
        item.setId(id);
        item.setCourseId(COURSE_ID);
        item.setQiuCode(qiuCode);
        item.setAngle(angle);
        item.setQiusu(qiusu);
        item.setXuanType(1);
        item.setXuanVal(xuanVal);
        item.setHudu(12);
        item.setQiupin(60);
        item.setSendNum(1);
        item.setCexuan(0);
        item.setExtraNum(grade);
        return item;
    }

    private static Course course(long id, int type, String name, String desc, CourseItem... items) {
        Course course = new Course();
        course.setId(id);
        course.setCourseType(type);
        course.setCourseName(name);
        course.setCourseDesr(desc);
        course.setCourseStatus(1);
        course.setOrderNum(0);
        // Arrays.asList gives a fixed-size list backed by the given array.
        course.setCourseItemList(Arrays.asList(items));
        return course;
    }

    /** A built-in course with two actions at grade 1 and one at grade 2, on the robot's model */
    private void storeTwoActionCourse() {
        // The model is stored alongside the course, as HomeActivity does for robot 1001, so
        // screens that filter by model keep this course.
        prefs.edit().putString(AppConstants.SET_DEVICE_MODEL_KEY, MODEL).commit();
        // Two grade-1 actions and one grade-2 action; a preview or session at grade 1 sends only
        // the first two.
        CourseDao.replaceCourse(db, course(COURSE_ID, 1, "正反手两点", "基础",
                action(3011, 1, 2, 43, 10, 1), action(3012, 2, 6, 52, 60, 1), action(3013, 1, 4, 70, 30, 2)));
    }

    /** The person has picked the robot on the home page: the app's service holds the link */
    private void connectRobot() {
        BluetoothDiscoveryService.getInstance().connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Robot.MAC));
        // Connecting is asynchronous, so the test waits up to 10 s for the service to report the
        // link.
        waitFor("the robot connected", () -> BluetoothDiscoveryService.getInstance().isConnected(), 10);
    }

    private void waitFor(String what, BooleanSupplier done, int seconds) {
        // seconds * 1000L is computed in long arithmetic and added to the current time to give the
        // deadline.
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                phone.run(100);
            }
        } catch (InterruptedException e) {
            // Rethrown as an AssertionError so the callers and the lambdas that use waitFor need
            // not declare InterruptedException.
            throw new AssertionError(e);
        }
        // The condition is read once more after the loop, so one that turns true on the last step
        // still passes.
        assertTrue(what + "; on screen: " + phone.texts() + ", robot got " + robot.frames(), done.getAsBoolean());
    }

    /**
     * Lets the robot's replies and the session's answers to them (start, then acknowledge) play out, so that none of
     * those short frames is written while the next course frame is still going out in pieces
     */
    private static void settle() {
        // Advances two seconds of looper time with no real time, which runs the delayed replies
        // and acknowledgements in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void waitForText(String text) {
        waitFor(text + " shown", () -> phone.texts().contains(text), 15);
    }

    private void waitForTop(Class<? extends Activity> screen) {
        // isInstance is false for null, so a screen that has finished with nothing behind it does
        // not satisfy the wait.
        waitFor(screen.getSimpleName() + " on top", () -> screen.isInstance(phone.top()), 10);
    }

    private void waitForFrame(String frame) {
        waitFor("the robot received " + frame, () -> robot.frames().contains(frame), 10);
    }

    /** The tap opened the course's preview */
    private void assertOpensPreview(long courseId) {
        waitForTop(CoursePreviewActivity.class);
        // The extra defaults to 0, so a preview opened without a course id fails the comparison.
        assertEquals(courseId, phone.top().getIntent().getLongExtra("courseId", 0));
    }

    private static List<String> spoken() throws Exception {
        // tts is a private field of the SpeechUtils singleton; it is read through reflection so
        // the shadow can list what was spoken.
        Field tts = SpeechUtils.class.getDeclaredField("tts");
        tts.setAccessible(true);
        return shadowOf((TextToSpeech) tts.get(SpeechUtils.getInstance(RuntimeEnvironment.getApplication()))).getSpokenTextList();
    }

    private void tapTitleBarRight() {
        ((ViewGroup) Phone.find(phone.top().getWindow().getDecorView(), TitleBar.class)).getChildAt(2).performClick();
    }

    @Test
    public void homePageListsTheConnectedRobotsCoursesByTabAndOpensAPreview() {
        // No model or MAC is stored, so the scan ends with the chooser listing the robot's MAC.
        phone.launch(new Intent(app, HomeActivity.class));
        // the scan ends with the robots found; the person picks theirs
        waitForText(Robot.MAC);
        phone.tap("确定");
        waitForText(app.getString(R.string.device_connected));
        assertTrue(robot.frames().contains("A55A01A00337"));
        // the robot's model picks its courses from the backend; the first tab shows single-action courses
        waitForText("正手定点");
        assertFalse(phone.texts().contains("正反手两点"));
        phone.tap("两点课程");
        waitForText("正反手两点");
        assertFalse(phone.texts().contains("正手定点"));
        phone.tap("正反手两点");
        // Course 102 is the backend's two-point course for this model.
        assertOpensPreview(102);
    }

    @Test
    public void afterACourseReloadTheSecondTabCanBeChosenAgain() throws Exception {
        // With the model already stored, the courses load without any robot being chosen.
        prefs.edit().putString(AppConstants.SET_DEVICE_MODEL_KEY, MODEL).commit();
        HomeActivity home = (HomeActivity) phone.launch(new Intent(app, HomeActivity.class));
        waitForText("正手定点");
        // the backend's courses are stored and the reloads that follow are done
        phone.run(2000);
        phone.tap("两点课程");
        waitForText("正反手两点");
        // the page reloads its courses, as it does once the backend's are stored: the first tab shows
        home.advaHomeFragment.uiHandler.sendEmptyMessage(1);
        waitForText("正手定点");
        phone.tap("两点课程");
        waitForText("正反手两点");
        assertFalse(phone.texts().contains("正手定点"));
    }

    @Test
    public void miniHomeListsTheStandardVolleyballCourses() {
        prefs.edit().putString(AppConstants.SET_DEVICE_MODEL_KEY, "悠有-voli-mini-bt").commit();
        phone.launch(new Intent(app, HomeActivity.class));
        waitForText("排球垫球");
        phone.tap("排球垫球");
        // Course 201 is the backend's volleyball course for the mini model.
        assertOpensPreview(201);
    }

    @Test
    public void homePagesComeBackWhenThePhoneIsTurned() throws Exception {
        prefs.edit().putString(AppConstants.SET_DEVICE_MODEL_KEY, "悠有-voli-mini-bt").commit();
        // Built directly with a controller instead of through the phone, so the test can save,
        // destroy and rebuild the same screen.
        ActivityController<HomeActivity> before = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("the page lists its course", () -> listsOneCourse(before), 10);
        // Lets the delayed reloads finish before the screen is saved.
        phone.run(2000);
        // the phone is turned: Android saves the screen, ends it and builds it again from what it saved, its
        // pages included
        Bundle saved = new Bundle();
        // The state is saved before pause, stop and destroy, in the order Android uses when it
        // rebuilds a screen.
        before.saveInstanceState(saved).pause().stop().destroy();
        // setup(saved) creates the new screen from the saved bundle, which lets the fragment
        // manager restore its pages.
        ActivityController<HomeActivity> after = Robolectric.buildActivity(HomeActivity.class).setup(saved);
        waitFor("the page lists its course again", () -> listsOneCourse(after), 10);
        // the pages the screen sends its robot's news to are the ones shown
        assertNotNull(after.get().miniHomeFragment.getView());
        assertNotNull(after.get().advaHomeFragment.getView());
        // Ends the rebuilt screen so it does not outlive the test.
        after.pause().stop().destroy();
    }

    @Test
    public void leavingTheHomePageAtOnceLeavesNoReloadBehind() throws Exception {
        Activity home = phone.launch(new Intent(app, HomeActivity.class));
        // the person leaves before the pages' first reload is due
        home.finish();
        // Runs the looper a full second past the finish, long enough for any reload that was still
        // queued to come due.
        phone.run(1000);
        assertTrue(home.isDestroyed());
    }

    /** The mini home page, once the pager has built it, lists one course */
    private static boolean listsOneCourse(ActivityController<HomeActivity> home) {
        // Looks only at mini home pages that have a view, reads their course RecyclerView's
        // adapter, and passes when any of them lists exactly one item.
        return home.get().getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof MiniHomeFragment && page.getView() != null)
                .map(page -> ((RecyclerView) page.getView().findViewById(R.id.course_list_view)).getAdapter())
                .anyMatch(list -> list != null && list.getItemCount() == 1);
    }

    @Test
    public void trainTabOpensCustomCoursesInTheEditorAndOfficialOnesInThePreview() {
        prefs.edit().putString(AppConstants.SET_DEVICE_MODEL_KEY, MODEL).commit();
        // A type-2 course with a grade -1 action, stored for the robot's model; the train tab
        // lists it under the person's own courses.
        CourseDao.replaceCourse(db, course(401, 2, "我的课程", MODEL, action(4011, 1, 2, 43, 10, -1)));
        phone.launch(new Intent(app, HomeActivity.class));
        // the home page stores the robot's courses from the backend, the official ones among them
        waitForText("正手定点");
        phone.tap("训练");
        waitForText("我的课程");
        phone.tap("我的课程");
        waitForTop(CourseQuickActivity.class);
        // Editing a custom course passes its id to the editor.
        assertEquals(401L, phone.top().getIntent().getLongExtra("courseId", 0));
        // Finishing the editor returns to the home screen, where the official tab is chosen next.
        phone.top().finish();
        waitForTop(HomeActivity.class);
        phone.tap("官方认证");
        waitForText("正手攻球认证");
        phone.tap("正手攻球认证");
        // Course 105 is the backend's official certification course, and tapping it opens the
        // preview.
        assertOpensPreview(105);
    }

    @Test
    public void previewCyclesTheActionsTogglesFavouriteOpensTheEditorAtItsGradeAndStartsTraining() throws Exception {
        storeTwoActionCourse();
        // the editor last worked on grade 2; the preview shows grade 1
        prefs.edit().putInt(AppConstants.LAST_GRADE_KEY, 2).commit();
        connectRobot();
        phone.launch(new Intent(app, CoursePreviewActivity.class).putExtra("courseId", COURSE_ID));
        // The preview steps through its actions; showing the second one proves that it moves on.
        waitForText("动作 2");
        tapTitleBarRight();
        // The favourite shows in the database as orderNum -1.
        assertEquals(Integer.valueOf(-1), CourseDao.queryCourseById(db, COURSE_ID).getOrderNum());
        phone.run(200);
        assertTrue(spoken().contains("收藏课程成功"));

        phone.tap("编辑");
        waitForTop(CourseDetailActivity.class);
        // The editor opens at the preview's grade 1, not at the grade 2 stored in LAST_GRADE_KEY.
        assertEquals(1, ((CourseDetailActivity) phone.top()).grade);
        phone.top().finish();
        waitForTop(CoursePreviewActivity.class);

        phone.tap("开始训练");
        waitForTop(DeviceTrainActivity.class);
        // no saved settings: free mode 3, 100 balls, 60 s; the two grade-1 actions
        waitForFrame("A55A1DB0020000000000000000003C036400022B6E703C01000634A0703C0100AFF9");
        // The start frame follows the course frame.
        waitForFrame(START);
    }

    @Test
    public void settingsChosenAreSavedAndSentAndUpdateTheRunningSession() throws Exception {
        storeTwoActionCourse();
        connectRobot();
        // device settings: left-handed, brighter light
        phone.launch(new Intent(app, DeviceSettingActivity.class));
        phone.tap("左");
        phone.tap("＋");
        // Leaving through the title bar's left button saves the choices to preferences.
        phone.top().findViewById(R.id.left_btn).performClick();
        phone.run(200);
        assertEquals("left", prefs.getString(AppConstants.SET_CHIPAI_WAY_KEY, ""));
        assertEquals(4, prefs.getInt(AppConstants.LAST_DEVICE_DENG_KEY, 0));

        phone.launch(new Intent(app, CoursePreviewActivity.class).putExtra("courseId", COURSE_ID));
        phone.tap("训练设置");
        // The preview's training settings open DeviceDetailActivity.
        waitForTop(DeviceDetailActivity.class);
        phone.tap("计时模式");
        phone.tap("开始训练");
        waitForTop(DeviceTrainActivity.class);
        // timer mode 2, 60 balls, 5 min; angle and side spin mirrored for the left hand
        waitForFrame("A55A1DB0020000000000000000012C023C00632B6E703C01645F34A0703C0164533E");
        // Lets the session's short frames play out before the saved run is read back.
        settle();
        // With a null course id the query returns the run the settings screen saved: interval 2
        // and a training time of 300.
        DeviceParam saved = CourseDao.queryDeviceParam(db, null);
        assertEquals(Integer.valueOf(2), saved.getQiuInterval());
        assertEquals(Integer.valueOf(300), saved.getTrainTime());

        // more settings during the session: right hand, count mode
        phone.tap("更多设置");
        waitForTop(DeviceDetailActivity.class);
        // Keeps the session's replies from overlapping the next course frame.
        settle();
        phone.tap("右");
        phone.tap("计数模式");
        phone.tap("开始训练");
        waitForTop(DeviceTrainActivity.class);
        waitForFrame("A55A1DB0020000000000000000012C013C00022B6E703C01000634A0703C01000C5A");
        // The same frame appears in the running-session test after that session closes.
        assertTrue(robot.frames().contains("A55A018C02EA"));
    }

    @Test
    public void settingsOpenedWithoutACourseStartTheLastSavedRun() {
        storeTwoActionCourse();
        // Saves a run of course 301 with 60 balls, interval 2 and a training time of 300; the
        // settings screen opened without a course starts this run.
        CourseDao.saveDeviceParam(db, COURSE_ID, "正反手两点", 60, 2, 300);
        phone.launch(new Intent(app, DeviceDetailActivity.class));
        phone.tap("开始训练");
        waitForTop(DeviceTrainActivity.class);
        assertEquals(COURSE_ID, phone.top().getIntent().getLongExtra("courseId", 0));
        assertEquals(300, phone.top().getIntent().getIntExtra("trainTime", 0));
    }

    @Test
    public void runningSessionControlsTheRobotEndsInTimerModeAndIsOfferedForQuickStart() throws Exception {
        storeTwoActionCourse();
        connectRobot();
        // The frame given to the screen as its course command; the session sends it unchanged, and
        // the quick start below sends it again.
        String command = "A55A1DB00200000000000000000005023C00022B6E703C01000634A0703C01001902";
        // runway 2 is timer mode and trainTime 5 gives a five-second session.
        phone.launch(new Intent(app, DeviceTrainActivity.class).putExtra("courseId", COURSE_ID).putExtra("runway", 2)
                .putExtra("qiuNum", 60).putExtra("trainTime", 5).putExtra("courseCMD", command).putExtra("courseGrade", 1));
        waitForFrame(command);
        waitForFrame(START);
        // Pausing sends its own frame, and the button then changes to the start text.
        phone.tap("暂停发球");
        waitForFrame("A55A0181C32F");
        waitForText("开始发球");
        phone.tap("开始发球");
        waitForFrame("A55A018342EE");
        // Each adjustment sends its own frame and is also spoken, as the speech check below shows.
        phone.tap("弧度＋");
        phone.tap("球频－");
        waitForFrame("A55A0171C36B");
        waitForFrame("A55A01740368");
        // Gives the speech engine time to record the last spoken text.
        phone.run(200);
        assertTrue(spoken().toString(), spoken().containsAll(Arrays.asList("暂停发球", "开始发球", "弧度加", "球频减")));
        // five seconds of serving end the timer session
        waitForText("本次训练结束，是否继续？");
        phone.tap("取消");
        // Cancelling the end dialog closes the session screen.
        waitFor("the session closed", () -> !(phone.top() instanceof DeviceTrainActivity), 5);
        assertTrue(robot.frames().contains("A55A018C02EA"));

        // the home page offers the course again
        phone.launch(new Intent(app, HomeActivity.class));
        waitForText("正反手两点");
        // The quick course button on the home page starts the last course again.
        phone.top().findViewById(R.id.quick_course_btn).performClick();
        waitForTop(DeviceTrainActivity.class);
        // The command shows up twice in the frame list: once from the first session and once from
        // this quick start.
        waitFor("the course sent again", () -> robot.frames().stream().filter(command::equals).count() == 2, 10);
    }

    @Test
    public void timerSessionLeftBeforeItsEndShowsNoEndDialog() throws Exception {
        storeTwoActionCourse();
        // No robot is connected and the command is only a fragment; the test is about leaving
        // early, not about what was sent.
        phone.launch(new Intent(app, DeviceTrainActivity.class).putExtra("courseId", COURSE_ID).putExtra("runway", 2)
                .putExtra("qiuNum", 60).putExtra("trainTime", 2).putExtra("courseCMD", "A55A").putExtra("courseGrade", 1));
        phone.top().findViewById(R.id.left_btn).performClick();
        // Runs four seconds, well past the two-second timer, so an end dialog would have had time
        // to appear.
        phone.run(4000);
        assertTrue(phone.texts().toString(), phone.top() == null);
        assertFalse(phone.texts().contains("本次训练结束，是否继续？"));
    }

    @Test
    public void ballViewsKeepTheirOwnAutoSwitchAndReadBackTheAngleSet() {
        BallPosImageView editor = new BallPosImageView(app);
        BallPosImageView preview = new BallPosImageView(app);
        // Switching auto-switch off on one view leaves it on for the other, because each view
        // keeps its own setting.
        editor.setAutoSwitchBall(false);
        assertTrue(BallPosImageView.isAutoSwitchBall(preview));

        // Measured and laid out at exactly 800 by 400 so that ball positions and angles have a
        // size to work from.
        editor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        editor.layout(0, 0, 800, 400);
        editor.addRightBall(1, 2);
        editor.setBallAngle(2, 15);
        // The angle is read back from the ball's position, which allows up to half a degree of
        // difference.
        assertEquals(15, editor.getBallAngle(2), 0.5);
    }

    @Test
    public void aBallViewThatWrapsItsHeightGrowsWithItsBallCount() throws Exception {
        Activity screen = phone.launch(new Intent(app, Activity.class));
        BallView balls = new BallView(screen);
        FrameLayout row = new FrameLayout(screen);
        row.addView(balls, new FrameLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        screen.setContentView(row);
        // Lets layout run so the wrapped height is set.
        phone.run(100);
        // five balls of radius 10 and spacing 10: three rows of 30
        assertEquals(90, balls.getHeight());
        balls.setQnum(10);
        phone.run(100);
        // Ten balls make five rows of 30, so at a width of 200 each row holds two balls; five
        // balls need three rows, which gives the 90 checked above.
        assertEquals(150, balls.getHeight());
    }
}
