/*
 * setUp brings up the backend, marks the last scanned robot as level 1, and points the robot host
 * property at a loopback address chosen for each run; tearDown clears that property. Tests open
 * each screen with the intent its callers build, let the phone run, and poll with waitUntil, which
 * on failure reports the top screen and its texts. The helpers open one database file through
 * DatabaseHelper, build two-ball courses, register and sign in a per-class account, and post API
 * requests the way the screens do, idling the main looper until the answer comes.
 */
package com.torrodor.pprobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torrodor.pprobot.app.AppApplication;
import com.torrodor.pprobot.http.api.BindDeviceApi;
import com.torrodor.pprobot.http.api.GetCodeApi;
import com.torrodor.pprobot.http.api.LoginApi;
import com.torrodor.pprobot.http.api.MyDevicesApi;
import com.torrodor.pprobot.http.api.RegisterApi;
import com.torrodor.pprobot.http.api.UpdateService;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.CourseItem;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.other.DataBaseUtils;
import com.torrodor.pprobot.other.DatabaseHelper;
import com.torrodor.pprobot.other.DeviceSocket;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.ui.activity.AboutActivity;
import com.torrodor.pprobot.ui.activity.BroswerActivity;
import com.torrodor.pprobot.ui.activity.CourseDetailActivity;
import com.torrodor.pprobot.ui.activity.CourseDetailJggActivity;
import com.torrodor.pprobot.ui.activity.CourseHomeActivity;
import com.torrodor.pprobot.ui.activity.CourseListActivity;
import com.torrodor.pprobot.ui.activity.DeviceDetailActivity;
import com.torrodor.pprobot.ui.activity.DeviceTrainActivity;
import com.torrodor.pprobot.ui.activity.HomeActivity;
import com.torrodor.pprobot.ui.activity.PersonalDataActivity;
import com.torrodor.pprobot.ui.activity.ScanActivity;
import com.torrodor.pprobot.ui.activity.SetDeviceActivity;
import com.torrodor.pprobot.ui.activity.TrainLogActivity;
import com.torrodor.pprobot.ui.fragment.CircleFragment;
import com.torrodor.pprobot.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.course.db.AppConstants;
import app.course.db.BuildInfo;
import app.course.db.CourseDao;
import app.course.db.TapThrottle;
import stub.backend.BackendServer;
import stub.robot.Robot;
import stub.robot.wifi.WifiRobot;

/**
 * The LAN/Wi-Fi generation's screens, each opened the way its code opens it (directly where nothing opens it),
 * against the backend stand-in and the robot stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private static final String PHONE = "13900139008";
    /**
     * The address is 127.x.y.9, with x from 1 to 254 and y from 0 to 255.
     */
    private static final String ROBOT_HOST = "127." + (1 + new Random().nextInt(254)) + "." + new Random().nextInt(256) + ".9";

    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private BackendServer backend;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Kept for the SMS codes signIn reads and for the version the update tests offer.
        backend = Phone.backend();
        phone = new Phone(app);
        prefs = app.getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // the robot scanned last is a level-1 one
        prefs.edit().putString(AppConstants.SET_DEVICE_LEVEL_KEY, "1").commit();
        // the robot's address in its hotspot: a loopback address of this run's own (the port is fixed)
        System.setProperty(DeviceSocket.HOST_PROPERTY, ROBOT_HOST);
    }

    @After
    public void tearDown() {
        // Cleared so that no later test class sees this run's robot address.
        System.clearProperty(DeviceSocket.HOST_PROPERTY);
    }

    @Test
    public void mainHomeDownloadsTheRobotsCoursesAndSamplesWhenEmptyAndOffersNoUpdateForItsOwnVersion() throws Exception {
        // This is app.home.MainHomeActivity, a different class from the ui.activity
        // MainHomeActivity used further down; the package is written out to tell them apart.
        phone.launch(new Intent(app, app.home.MainHomeActivity.class));
        waitFor("反手推挡");
        // With an empty database the robot's courses and the nine-grid samples are downloaded;
        // 正手定点 must not be in the list.
        assertFalse(phone.texts().contains("正手定点"));
        assertFalse(CourseDao.queryJiugonggeSamples(db()).isEmpty());
        // The backend offers this build's own version, so no download progress dialog may have
        // been shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }
    }

    @Test
    public void mainHomeEntriesOpenQuickStartScanMeAndAddCourse() throws Exception {
        // The last-course keys, as a finished course leaves them; the quick-start entry must pass
        // them on to the train screen unchanged.
        prefs.edit().putLong(AppConstants.LAST_COURSE_ID_KEY, 101).putString(AppConstants.LAST_COURSE_NAME_KEY, "正手定点")
                .putString(AppConstants.LAST_COURSE_CMD_KEY, "A55A01").putInt(AppConstants.LAST_COURSE_RUNWAY_KEY, 2)
                .putInt(AppConstants.LAST_COURSE_QIU_NUM_KEY, 30).putInt(AppConstants.LAST_COURSE_TRAIN_TIME_KEY, 120)
                .putInt(AppConstants.LAST_COURSE_GRADE_KEY, 2).commit();
        Activity home = phone.launch(new Intent(app, app.home.MainHomeActivity.class));
        phone.run(1000);
        phone.tap("正手定点");
        // started pops the next started intent, so each entry's start is checked in the order it
        // happened.
        Intent train = started(DeviceTrainActivity.class);
        assertEquals(101, train.getLongExtra("courseId", 0));
        assertEquals("A55A01 2 30 120 2", train.getStringExtra("courseCMD") + " " + train.getIntExtra("runway", 0) + " "
                + train.getIntExtra("qiuNum", 0) + " " + train.getIntExtra("trainTime", 0) + " " + train.getIntExtra("courseGrade", 0));
        home.findViewById(R.id.scan_btn).performClick();
        started(ScanActivity.class);
        phone.tap("我的");
        started(PersonalDataActivity.class);
        phone.tap("自定义");
        phone.tap("添加课程");
        started(CourseDetailActivity.class);
        phone.tap("九宫格");
        // Over a second of wall time passes before the same entry is tapped again, matching the
        // one-second spacing that the five-tap test keeps.
        Thread.sleep(1100);
        phone.tap("添加课程");
        started(CourseDetailJggActivity.class);
    }

    @Test
    public void fiveTapsOnTheTitleResetTheBuiltInCourses() throws Exception {
        SQLiteDatabase db = db();
        // A leftover course 990, together with device parameters naming it, both of which the
        // reset must clear.
        CourseDao.replaceCourse(db, course(990, 1, "旧课程"));
        DataBaseUtils.updateDeviceParam(db, 990, "旧课程", 3, 2, 60);
        phone.launch(new Intent(app, app.home.MainHomeActivity.class));
        waitFor("旧课程");
        for (int i = 0; i < 5; i++) {
            // taps closer than a second count once
            Thread.sleep(1100);
            phone.tap("发球课程");
        }
        waitFor("反手推挡");
        assertFalse(phone.texts().contains("旧课程"));
        // After the reset the stored device parameter for 990 carries no course name.
        assertEquals(null, DataBaseUtils.getDeviceParam(db, 990L).getCourseName());
    }

    @Test
    public void theRiverTabStaysShownWhenTheCoursesAreDownloadedAgain() throws Exception {
        // A river robot's model, so the home page offers the 黄河 tab.
        prefs.edit().putString(AppConstants.SET_DEVICE_MODEL_KEY, "黄河-1").commit();
        SQLiteDatabase db = db();
        // A type-5 course, which is what the 黄河 tab lists.
        CourseDao.replaceCourse(db, course(991, 5, "黄河课程"));
        phone.launch(new Intent(app, app.home.MainHomeActivity.class));
        waitFor("反手推挡");
        phone.tap("黄河");
        waitFor("黄河课程");
        for (int i = 0; i < 5; i++) {
            Thread.sleep(1100);
            phone.tap("发球课程");
        }
        // the robot's courses are downloaded and stored again; the list then reloads
        waitUntil(() -> CourseDao.queryCourseById(db, 301L).getCourseName() != null);
        phone.run(1500);
        assertTrue(phone.texts().contains("黄河课程"));
        // The tab is still 黄河 after the reload: its course shows and the default tab's course does
        // not.
        assertFalse(phone.texts().contains("反手推挡"));
    }

    @Test
    public void mainHomeAsksForItsPermissionsAfterTheDialog() throws Exception {
        phone.launch(new Intent(app, app.home.MainHomeActivity.class));
        // Before the dialog is confirmed the camera permission is still denied.
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkSelfPermission(Manifest.permission.CAMERA));
        phone.tap("确定");
        // Android's prompt for the annotation's permissions, which the person allows
        phone.run(500);
        for (String permission : Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // The permission's name is the assertion message, so a failure names the one not
            // granted.
            assertEquals(permission, PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(permission));
        }
    }

    @Test
    public void mainHomeClosesTheAppOnASecondBackPress() throws Exception {
        Activity home = phone.launch(new Intent(app, app.home.MainHomeActivity.class));
        // the last back press was long ago
        TapThrottle.isActionAllowed();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        home.onBackPressed();
        phone.run(300);
        // The first press only shows the exit hint and leaves the screen open.
        assertTrue(phone.texts().contains(app.getString(R.string.home_exit_hint)));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        List<Integer> exits = new ArrayList<>();
        // System.exit is caught by a security manager that records the status and throws, so the
        // JVM running the tests goes on. checkPermission is overridden to allow everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            phone.run(500);
        } catch (SecurityException e) {
            // the process would end here
        } finally {
            // Removed in finally, so later tests run without it.
            System.setSecurityManager(null);
        }
        // Exactly one exit, with status 0, and the home screen is finishing.
        assertEquals(Arrays.asList(0), exits);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        // One above the built version, so the app sees an update.
        int version = BuildInfo.getVersionCode() + 1;
        backend.offerAppVersion(version);
        // as on a phone, the public Download folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        try {
            phone.launch(new Intent(app, app.home.MainHomeActivity.class));
            Intent install = null;
            // Up to 200 rounds, each advancing 25 ms of looper time and 25 ms of wall time, since
            // the download and the main looper both have to move.
            for (int i = 0; i < 200 && install == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
                Intent next = shadowOf(app).getNextStartedActivity();
                // Only an ACTION_VIEW intent ends the wait; any other started activity is popped
                // and skipped.
                install = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
            }
            assertNotNull(install);
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The provider URI names the file by its version; the saved file must be 64 × 1024 =
            // 65536 bytes long.
            assertEquals("content://com.torrodor.pprobot.provider/download/" + version + ".apk", install.getData().toString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(64 * 1024, new File(UpdateService.appPath, version + ".apk").length());
            ProgressDialog progress = null;
            // The last ProgressDialog shown is kept; if none was shown, the check on progress
            // throws NullPointerException.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                progress = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : progress;
            }
            assertEquals(100, progress.getProgress());
        } finally {
            // Restores the offer to the build's own version, so other tests see no update.
            backend.offerAppVersion(BuildInfo.getVersionCode());
        }
    }

    @Test
    public void aDownloadTheServerAnswersWithAnErrorFailsAndSavesNoApk() throws Exception {
        // A version distinct from the one in the previous test, so neither test sees the other's
        // file.
        int version = BuildInfo.getVersionCode() + 2;
        // The callbacks may come from a thread other than the test's, which reads this list while
        // it waits.
        List<String> outcome = new CopyOnWriteArrayList<>();
        // the backend has nothing at this address: 404
        UpdateService.download(backend.getUrl() + "missing/" + version + ".apk", version, new UpdateService.UpdateCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onFailure() {
                outcome.add("failure");
            }
        });
        // Waits up to 200 × 25 ms, 5 s of wall time.
        for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals(Arrays.asList("failure"), outcome);
        // No file is left under this version's name.
        assertFalse(new File(UpdateService.appPath, version + ".apk").exists());
    }

    @Test
    public void fullerMainHomeListsCoursesThroughTheOldDatabaseLayerAndShowsTheRobotsStatus() throws Exception {
        // Device type 2 selects the fuller home screen's course set.
        prefs.edit().putInt(AppConstants.SET_DEVICE_TYPE_KEY, 2).commit();
        // kept from an earlier list under another type (as a course converted to type 5): the new list renews it
        DataBaseUtils.addCourse(db(), course(301, 5, "旧课程"));
        Robot robot = phone.near(new Robot());
        Activity home = phone.launch(new Intent(app, com.torrodor.pprobot.ui.activity.MainHomeActivity.class));
        waitFor("反手推挡");
        // The old database layer reads type 1, level 0 rows that the new download wrote; the first
        // of them is 反手推挡.
        assertEquals("反手推挡", DataBaseUtils.selectCourseByTypeAndLevel(db(), 1, 0).get(0).getCourseName());
        ImageView status = home.findViewById(R.id.scan_btn);
        // The status icon is compared by drawable constant state, which images loaded from the
        // same resource share.
        assertTrue(shows(status, R.drawable.device_offline));
        BluetoothDiscoveryService.getInstance().connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Robot.MAC));
        waitUntil(() -> shows(status, R.drawable.device_online));
        assertTrue(BluetoothDiscoveryService.getInstance().isConnected());
        BluetoothDiscoveryService.getInstance().disconnect();
        // A disconnect turns the icon back to offline.
        waitUntil(() -> shows(status, R.drawable.device_offline));
    }

    @Test
    public void fullerMainHomeFetchesTheHuangheCoursesWhenItHasNone() throws Exception {
        // the robot set up last is a Huanghe one
        prefs.edit().putString(AppConstants.SET_DEVICE_MODEL_KEY, "黄河-h1").commit();
        // This is the ui.activity MainHomeActivity, the fuller home screen.
        phone.launch(new Intent(app, com.torrodor.pprobot.ui.activity.MainHomeActivity.class));
        waitFor("反手推挡");
        phone.tap("黄河");
        // Tapping the 黄河 tab with no river courses stored makes the screen fetch them.
        waitFor("黄河多球");
        phone.run(1000);
        assertTrue(phone.texts().contains("黄河多球"));
    }

    @Test
    public void setDeviceJoinsAWifiRobotToTheChosenNetworkAndBindsIt() throws Exception {
        WifiRobot robot = wifiRobot();
        try {
            signIn();
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            // The callbacks registered before the screen starts, so the ones it adds can be told
            // apart and its cleanup checked at the end.
            Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());
            SetDeviceActivity.start(app, "1003");
            phone.run(1500);
            // the phone asks Android for the robot's hotspot, found by its MAC
            assertFalse(shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
            // Android joins it: the app's sockets go over the hotspot, not over the phone's default network
            Network hotspot = ShadowNetwork.newInstance(7);
            // Only the callbacks the screen added are told that the hotspot is available.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                if (!before.contains(callback)) {
                    callback.onAvailable(hotspot);
                }
            }
            // The app bound the process to the hotspot network.
            assertEquals(hotspot, connectivity.getBoundNetworkForProcess());
            phone.tap("无线网络");
            waitFor("HomeWifi");
            phone.tap("HomeWifi");
            phone.type("请输入无线网络密码", "secret88");
            phone.tap("确定");
            // The screen finishing, leaving no top activity, marks the end of the setup.
            waitUntil(() -> phone.top() == null);
            // The robot received the SSID and password joined by CRLF.
            assertEquals("HomeWifi\r\nsecret88", robot.configured());
            boolean joined = false;
            for (WifiConfiguration network : app.getSystemService(WifiManager.class).getConfiguredNetworks()) {
                // WifiConfiguration keeps the SSID and the pre-shared key in double quotes.
                joined |= network.SSID.equals("\"HomeWifi\"") && "\"secret88\"".equals(network.preSharedKey);
            }
            assertTrue(joined);
            // Robot 1003 now shows among this account's devices.
            assertTrue(String.valueOf(post(new MyDevicesApi()).getData()).contains("K1003"));
            // the phone gave the hotspot back
            assertNull(connectivity.getBoundNetworkForProcess());
            // Back to the set from before, so the screen unregistered its own callback.
            assertEquals(before, shadowOf(connectivity).getNetworkCallbacks());
        } finally {
            robot.close();
        }
    }

    @Test
    public void setDeviceReportsAWrongPasswordAndDoesNotBind() throws Exception {
        WifiRobot robot = wifiRobot();
        try {
            signIn();
            SetDeviceActivity.start(app, "1003");
            phone.run(1000);
            phone.tap("无线网络");
            waitFor("Neighbour");
            phone.tap("Neighbour");
            // Neighbour's password in the robot is secret99, so this one is refused.
            phone.type("请输入无线网络密码", "guess");
            phone.tap("确定");
            waitFor(app.getString(R.string.device_ssid_error));
            // The robot still received what was typed, before refusing it.
            assertEquals("Neighbour\r\nguess", robot.configured());
            // no binding follows: the screen stays for another try
            phone.run(3000);
            assertTrue(phone.top() instanceof SetDeviceActivity);
            assertFalse(phone.texts().contains(app.getString(R.string.device_bind_success)));
        } finally {
            robot.close();
        }
    }

    @Test
    public void setDeviceBindsABluetoothRobotAtOnce() throws Exception {
        signIn();
        SetDeviceActivity.start(app, "1002");
        phone.run(500);
        // The screen shows first, then closes by itself once the binding is done.
        assertTrue(phone.top() instanceof SetDeviceActivity);
        waitUntil(() -> phone.top() == null);
        assertTrue(String.valueOf(post(new MyDevicesApi()).getData()).contains("K1002"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void myRobotsShowWhetherTheyAreOnlineAndOpenTheirCourseHome() throws Exception {
        signIn();
        // Both robots bound to this account with status 0.
        post(new BindDeviceApi().setDeviceId(1001L).setStatus(0));
        post(new BindDeviceApi().setDeviceId(1003L).setStatus(0));
        // the phone's Wi-Fi is the loopback subnet, where robot 1003 (127.0.0.3) answers
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The phone's Wi-Fi address lies on the same loopback subnet as robot 1003's.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        HomeActivity home = (HomeActivity) phone.launch(new Intent(app, HomeActivity.class));
        add(home, new HomeFragment());
        phone.run(1000);
        // robot 1001 comes into Bluetooth range
        phone.near(new Robot());
        // Waits until each robot's extraNum reads 1, as online checks it.
        waitUntil(() -> online(1003) && online(1001));
        Device lan = device(1003);
        Device bluetooth = device(1001);
        // extraNum 1 for online; deviceMacType 1 for the LAN robot, with its address in extraStr.
        assertEquals("1 1 127.0.0.3", lan.getExtraNum() + " " + lan.getDeviceMacType() + " " + lan.getExtraStr());
        // deviceMacType 2 for the Bluetooth robot, with its MAC in extraStr.
        assertEquals("1 2 C0:FF:EE:00:10:01", bluetooth.getExtraNum() + " " + bluetooth.getDeviceMacType() + " " + bluetooth.getExtraStr());
        phone.tap("K1003");
        Intent courses = started(CourseHomeActivity.class);
        // The course home receives the key, MAC type and address of the tapped robot.
        assertEquals("K1003 1 127.0.0.3", courses.getStringExtra("deviceKey") + " " + courses.getIntExtra("deviceMacType", 0)
                + " " + courses.getStringExtra("serverIp"));
    }

    @Test
    public void myRobotsKeepOneOnlineCheckWhenTheScreenComesBackQuickly() throws Exception {
        // the checks of screens closed before have ended
        waitUntil(() -> onlineChecks() == 0);
        HomeActivity home = (HomeActivity) phone.launch(new Intent(app, HomeActivity.class));
        add(home, new HomeFragment());
        phone.run(500);
        // another screen opens and is closed again at once
        phone.launch(new Intent(app, AboutActivity.class)).finish();
        phone.run(500);
        // The closed screen leaves the home activity on top again.
        assertTrue(phone.top() == home);
        phone.run(4000);
        // After 4 s exactly one check thread is alive, so coming back did not start a second one.
        assertEquals(1, onlineChecks());
    }

    @Test
    public void courseHomeListsTheTabsCoursesAddsToTheCustomOnesAndStartsACourse() throws Exception {
        signIn();
        Activity courses = phone.launch(new Intent(app, CourseHomeActivity.class).putExtra("deviceId", 1003L)
                .putExtra("deviceKey", "K1003").putExtra("deviceMacType", 1).putExtra("serverIp", "127.0.0.3"));
        waitFor("正手定点");
        // pulled up for more, the list stops loading again
        SmartRefreshLayout list = Phone.find(courses.getWindow().getDecorView(), SmartRefreshLayout.class);
        // autoLoadMore returns true when it started a load.
        assertTrue(list.autoLoadMore());
        phone.run(1500);
        // The load has ended within 1.5 s.
        assertFalse(list.isLoading());
        phone.tap("正手定点");
        assertEquals(101, started(DeviceDetailActivity.class).getLongExtra("courseId", 0));
        // Tapping a course also stores its id as the last course.
        assertEquals(101, prefs.getLong(AppConstants.LAST_COURSE_ID_KEY, -1));
        phone.tap("自定义课程");
        phone.run(1000);
        courses.findViewById(R.id.add_btn).performClick();
        addCourse("家庭训练");
        // The custom course shows in the list once it has been added.
        waitFor("家庭训练");
    }

    @Test
    public void courseHomeComesBackWhenThePhoneIsTurned() throws Exception {
        signIn();
        Intent intent = new Intent(app, CourseHomeActivity.class).putExtra("deviceId", 1003L)
                .putExtra("deviceKey", "K1003").putExtra("deviceMacType", 1).putExtra("serverIp", "127.0.0.3");
        // setup() runs create, start and resume, as a first start would.
        ActivityController<CourseHomeActivity> before = Robolectric.buildActivity(CourseHomeActivity.class, intent).setup();
        phone.run(1000);
        // Android saves the screen, ends it and builds it again from what it saved, its pages included
        Bundle saved = new Bundle();
        // The state is saved first, then the screen is paused, stopped and destroyed in the order
        // Android uses.
        before.saveInstanceState(saved).pause().stop().destroy();
        // setup(saved) hands the bundle to the rebuilt screen's creation.
        ActivityController<CourseHomeActivity> after = Robolectric.buildActivity(CourseHomeActivity.class, intent).setup(saved);
        waitUntil(() -> {
            RecyclerView courses = after.get().findViewById(R.id.rv_status_list);
            // The rebuilt screen's list fills with courses.
            return courses != null && courses.getAdapter().getItemCount() > 0;
        });
        // The rebuilt screen is destroyed, so it does not outlive the test.
        after.pause().stop().destroy();
    }

    @Test
    public void courseListsFromTheBackendAddACustomCourse() throws Exception {
        signIn();
        // Both list screens take the same courseType extra and offer the same add entry.
        for (Class<? extends Activity> screen : Arrays.asList(CourseListActivity.class, TrainLogActivity.class)) {
            Activity list = phone.launch(new Intent(app, screen).putExtra("courseType", 2));
            phone.run(1000);
            ((ViewGroup) Phone.find(list.getWindow().getDecorView(), TitleBar.class)).getChildAt(2).performClick();
            addCourse("课程-" + screen.getSimpleName());
            waitFor("课程-" + screen.getSimpleName());
        }
    }

    @Test
    public void articlesListWithoutTheBannersAndOpenInTheBrowser() throws Exception {
        HomeActivity home = (HomeActivity) phone.launch(new Intent(app, HomeActivity.class));
        CircleFragment circle = new CircleFragment();
        add(home, circle);
        waitFor("正手攻球要点");
        // One article in the list, with no banner among its items.
        assertEquals(1, Phone.find(circle.getView(), RecyclerView.class).getAdapter().getItemCount());
        phone.tap("正手攻球要点");
        Intent article = started(BroswerActivity.class);
        assertEquals("正手攻球要点", article.getStringExtra("title"));
        // The url extra ends with the article's id, 2.
        assertTrue(article.getStringExtra("url").endsWith("showArticle?id=2"));
    }

    @Test
    public void oldDatabaseLayerReadsCourseDaoRowsAndKeepsTheLevelWhenABallIsDeleted() {
        SQLiteDatabase db = db();
        // Course 77 gets items 771 and 772 from course().
        CourseDao.replaceCourse(db, course(77, 1, "分级课程"));
        assertEquals("分级课程", DataBaseUtils.getCourseDetail(db, 77L).getCourseName());
        // Deleting ball 1 (id 771) leaves item 772.
        DataBaseUtils.deleteCourseItem(db, 771L, 77L);
        List<CourseItem> left = DataBaseUtils.selectItemsByCourseIdAndLevel(db, 77L, 2);
        assertEquals(1, left.size());
        // The remaining ball is renumbered from qiuCode 2 to 1 and still reads as level 2.
        assertEquals(Integer.valueOf(1), left.get(0).getQiuCode());
    }

    /** A course with two balls of level 2 */
    private static Course course(long id, int type, String name) {
        // Item ids are id*10 + 1 and id*10 + 2; the level is held in extraNum, 2 for both.
        Course course = new Course();
        course.setId(id);
        course.setCourseType(type);
        course.setCourseName(name);
        course.setCourseStatus(1);
        course.setOrderNum(0);
        List<CourseItem> items = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            CourseItem item = new CourseItem();
            item.setId(id * 10 + i);
            item.setCourseId(id);
            item.setQiuCode(i);
            item.setAngle(0);
            item.setXuanType(1);
            item.setXuanVal(30);
            item.setQiusu(50);
            item.setHudu(20);
            item.setQiupin(60);
            item.setCexuan(0);
            item.setSendNum(1);
            item.setExtraNum(2);
            items.add(item);
        }
        course.setCourseItemList(items);
        return course;
    }

    private SQLiteDatabase db() {
        // Each call makes a new helper, and every handle opens the same file.
        return new DatabaseHelper(app, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION).getWritableDatabase();
    }

    /** Robot 1003 of the backend seed, Wi-Fi side, on the port the app uses, with two networks in its range */
    private WifiRobot wifiRobot() throws Exception {
        // One visible network: the robot's hotspot with its BSSID, which SetDeviceActivity looks
        // for.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("PPRobot-1003", "c0:ff:ee:00:10:03", "[ESS]", -40, 2412))));
        // Listens on this run's robot address, at the port the app reads from its resources.
        return new WifiRobot(ROBOT_HOST, app.getResources().getInteger(R.integer.device_port))
                .network("HomeWifi", "secret88", 45).network("Neighbour", "secret99", 80);
    }

    /** Lets the phone run until the text shows, for at most 15 seconds */
    private void waitFor(String text) throws InterruptedException {
        waitUntil(() -> phone.texts().contains(text));
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 60 rounds of 250 ms give at most 15 s.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            phone.run(250);
        }
        // The condition is checked once more, so a last-moment success still passes.
        assertTrue("still on screen: " + (phone.top() == null ? "-" : phone.top().getClass().getSimpleName() + " " + phone.texts()),
                done.getAsBoolean());
    }

    /** The screen the app asked to open last, which must be of the given class */
    private Intent started(Class<? extends Activity> screen) {
        // Pops the next started intent; with none started, getComponent throws
        // NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Types the name into the add-course dialog and confirms */
    private void addCourse(String name) {
        phone.type("请输入课程名称", name);
        phone.tap("确定");
    }

    private boolean shows(ImageView view, int drawable) {
        Drawable expected = app.getDrawable(drawable);
        // Images loaded from the same resource share a constant state, so this tells which image
        // is showing.
        return view.getDrawable().getConstantState() == expected.getConstantState();
    }

    private boolean online(long id) {
        // getDevices is null until the first device list has loaded.
        return ((AppApplication) app).getDevices() != null && Integer.valueOf(1).equals(device(id).getExtraNum());
    }

    /** The home page's running checks of which robots are online */
    private static long onlineChecks() {
        // Counts the live threads whose class ends in HomeFragment$CheckOnlineThread, so the count
        // covers every screen open at the moment.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.isAlive() && thread.getClass().getName().endsWith("HomeFragment$CheckOnlineThread")).count();
    }

    private Device device(long id) {
        for (Device device : ((AppApplication) app).getDevices()) {
            if (device.getId() == id) {
                return device;
            }
        }
        // A missing device fails the test instead of returning null.
        throw new AssertionError("no device " + id);
    }

    private static void add(HomeActivity host, Fragment fragment) {
        // commitNow attaches the fragment at once, so its view exists for the lines that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** Signs in this class's own account (registered once with the code the backend sends), so its robots stay its own */
    private void signIn() throws InterruptedException {
        post(new GetCodeApi().setPhone(PHONE));
        // On a later call the account already exists; the register answer is not checked, and only
        // the login must give 200.
        post(new RegisterApi().setPhone(PHONE).setCode(backend.lastSmsCode(PHONE)).setPassword("123456"));
        assertEquals(200, post(new LoginApi().setPhone(PHONE).setPassword("123456")).getCode());
    }

    /** Sends a request the way the screens do and waits for the answer */
    private static HttpData<Object> post(IRequestApi api) throws InterruptedException {
        List<HttpData<Object>> answers = new ArrayList<>();
        OnHttpListener<HttpData<Object>> listener = new OnHttpListener<HttpData<Object>>() {
            @Override
            public void onSucceed(HttpData<Object> result) {
                answers.add(result);
            }

            @Override
            public void onFail(Exception e) {
                // Any failure of the request fails the test.
                throw new AssertionError(e);
            }
        };
        // Tied to the process lifecycle owner, so the request does not depend on a screen being
        // open.
        EasyHttp.post(ProcessLifecycleOwner.get()).api(api).request(new HttpCallback<HttpData<Object>>(listener) {});
        // Up to 200 rounds of 20 ms, both real and looper time; answers.get(0) throws if no answer
        // came.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return answers.get(0);
    }
}

