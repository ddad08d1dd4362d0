/*
 * Smoke tests that each activity of the app inflates its real layout under Robolectric, and that
 * the splash screen's privacy dialog keeps or refuses consent. setUp prepares the backend, creates
 * a Phone, and stores one course with id 101 and a single action in the local database, so that
 * screens given that courseId find it. open launches a screen through the phone, runs the main
 * looper until it is idle, and asserts that the content view has at least one child. The home test
 * also walks every page of the pager and attaches two fragments directly, checking that each one
 * has built its view.
 */
package com.torrodor.pprobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import android.database.sqlite.SQLiteDatabase;

import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.other.DatabaseHelper;
import com.torrodor.pprobot.ui.activity.*;
import com.torrodor.pprobot.ui.fragment.CircleFragment;
import com.torrodor.pprobot.ui.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.course.db.AppConstants;
import app.course.db.CourseDao;

/** Each screen opens with its real layout */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /** A course as the home page stores it from the backend: id 101, one action */
    private static final long COURSE_ID = 101;

    /**
     * A new Phone for each test, over the application Robolectric resets between tests.
     */
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        Phone.backend();
        phone = new Phone(RuntimeEnvironment.getApplication());
        // The course is built field by field, as the home page stores a course it has loaded.
        Course course = new Course();
        course.setId(COURSE_ID);
        course.setCourseType(1);
        course.setCourseName("正手定点");
        course.setCourseStatus(1);
        course.setOrderNum(0);
        CourseItem item = new CourseItem();
        item.setId(1011L);
        item.setCourseId(COURSE_ID);
        item.setQiuCode(1);
        item.setAngle(0);
        item.setXuanType(1);
        item.setXuanVal(30);
        item.setQiusu(50);
        item.setHudu(20);
        item.setQiupin(60);
        item.setCexuan(0);
        item.setSendNum(1);
        item.setExtraNum(1);
        course.setCourseItemList(List.of(item));
        // Opens the database file the screens read their courses from.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "ppangPhoneApp.db", null,
                AppConstants.DATABASE_VERSION).getWritableDatabase();
        // replaceCourse stores the course together with its action list, so the preview and detail
        // screens find action 1011.
        CourseDao.replaceCourse(db, course);
    }

    private Activity open(Class<? extends Activity> screen, Intent intent) {
        // setClass changes the intent it is given and returns it, so any extras the caller added
        // travel with the screen.
        Activity activity = phone.launch(intent.setClass(RuntimeEnvironment.getApplication(), screen));
        // Runs everything onCreate and onResume have posted, so a layout that is set late is also
        // in place before the check.
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        // A child under android.R.id.content means setContentView has been called.
        assertTrue(screen.getSimpleName() + " shows its layout", ((ViewGroup) content).getChildCount() > 0);
        return activity;
    }

    /** First start: the splash animation ends with the privacy dialog */
    private static Dialog privacyDialog(Activity splash) throws InterruptedException {
        // Lottie loads the animation on its own thread
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The null check sits in the same assertion, so a timeout fails as an assertion and not as
        // a NullPointerException.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeingToPrivacyStoresConsentAndClosesTheDialog() throws Exception {
        Activity splash = phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Dialog dialog = privacyDialog(splash);
        dialog.findViewById(R.id.btn_agree).performClick();
        // Runs the click's follow-up work before the dialog and preferences are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The consent is kept under the key privacy_agreed in the session preferences, and it
        // defaults to false when the key is missing.
        assertTrue(splash.getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean("privacy_agreed", false));
    }

    @Test
    public void disagreeingToPrivacyCloses() throws Exception {
        Activity splash = phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // Refusing consent finishes the splash screen.
        privacyDialog(splash).findViewById(R.id.btn_disagree).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void accountScreensOpen() {
        for (Class<? extends Activity> screen : List.of(LoginActivity.class, RegisterActivity.class,
                PersonalDataActivity.class, PasswordResetActivity.class, AboutActivity.class)) {
            open(screen, new Intent());
        }
        // The browser screen reads a title and a url from its intent; about:blank loads no page
        // from the network.
        open(BroswerActivity.class, new Intent().putExtra("title", "用户协议").putExtra("url", "about:blank"));
    }

    @Test
    public void homeScreensAndTheirPagesOpen() {
        Activity home = open(HomeActivity.class, new Intent());
        // Phone.find looks up the first ViewPager under the decor view.
        ViewPager pager = Phone.find(home.getWindow().getDecorView(), ViewPager.class);
        // every page of the home screen opens with its layout
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // The page is set without smooth scrolling, then the looper is idled so the page's
            // fragment builds its view.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Asks the adapter for the fragment of this page; a page that was never built would
            // show up here with a null view.
            Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
        }
        assertTrue(pager.getAdapter().getCount() >= 4);
        // the older generation's pages, which no route opens now, still open in the home screen
        for (Fragment fragment : List.of(new HomeFragment(), new CircleFragment())) {
            ((FragmentActivity) home).getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
        }
        // Two activities share the name MainHomeActivity in different packages, so both are
        // written out in full.
        open(com.torrodor.pprobot.ui.activity.MainHomeActivity.class, new Intent());
        open(app.home.MainHomeActivity.class, new Intent());
        // Each screen gets the extras it reads on start.
        open(CourseHomeActivity.class, new Intent().putExtra("deviceKey", "K1001"));
        open(ScanActivity.class, new Intent());
        open(SetDeviceActivity.class, new Intent().putExtra("deviceKey", "1001"));
    }

    @Test
    public void courseScreensOpen() {
        open(CourseListActivity.class, new Intent().putExtra("courseType", 1));
        open(TrainLogActivity.class, new Intent().putExtra("courseType", 1));
        // One intent carries course 101 to all four preview and detail screens, and each one loads
        // the stored course from it.
        Intent course = new Intent().putExtra("courseId", COURSE_ID);
        open(CoursePreviewActivity.class, course);
        open(CoursePreviewJggActivity.class, course);
        open(CourseDetailActivity.class, course);
        open(CourseDetailJggActivity.class, course);
        open(CourseQuickActivity.class, new Intent().putExtra("goDiyCourse", true));
    }

    @Test
    public void trainingScreensOpen() {
        open(DeviceDetailActivity.class, new Intent().putExtra("courseId", COURSE_ID));
        open(DeviceSettingActivity.class, new Intent());
        // An empty course command, 60 balls and a training time of 300, which are the extras the
        // training screen reads.
        open(DeviceTrainActivity.class, new Intent().putExtra("courseId", COURSE_ID).putExtra("courseCMD", "").putExtra("qiuNum", 60).putExtra("trainTime", 300));
    }
}
