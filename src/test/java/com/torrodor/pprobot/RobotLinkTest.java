/*
 * Drives the app's Bluetooth LE link to a robot end to end under Robolectric: scanning,
 * connecting, the handshake reply, and binding the robot either from the home screen or from a
 * scanned QR code. Every test starts from signIn, which prepares the backend, opens the app's
 * session preferences and local database, and logs in over EasyHttp so that later requests carry a
 * session. Each test places a stub Robot near the phone, launches a screen, taps texts and lets
 * time pass with phone.run. It then checks three things: the frames the robot received, the MAC,
 * model and level stored in preferences, and the device lists held both locally and by the
 * backend. Request results arrive in callbacks that add to small lists, and await polls those
 * lists; any failure reported to the shared screen listener ends the wait at once and is printed
 * in the assertion message.
 */
package com.torrodor.pprobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.torrodor.pprobot.http.api.BindDeviceApi;
import com.torrodor.pprobot.http.api.LoginApi;
import com.torrodor.pprobot.http.api.LogoutApi;
import com.torrodor.pprobot.http.api.MyDevicesApi;
import com.torrodor.pprobot.http.api.UserInfoApi;
import com.torrodor.pprobot.http.model.Course;
import com.torrodor.pprobot.http.model.Device;
import com.torrodor.pprobot.http.model.HttpData;
import com.torrodor.pprobot.http.model.HttpListData;
import com.torrodor.pprobot.other.DatabaseHelper;
import com.torrodor.pprobot.other.HexUtil;
import com.torrodor.pprobot.other.PingpangCMD;
import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;
import com.torrodor.pprobot.ui.activity.HomeActivity;
import com.torrodor.pprobot.ui.activity.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.course.db.AppConstants;
import app.course.db.CourseDao;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import stub.robot.Robot;

/** The link to the robot over Bluetooth LE: finding it, connecting, the handshake, binding it by MAC or QR code */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RobotLinkTest {

    /**
     * The account signIn logs in with; setUp fails unless the backend answers that login with code
     * 200.
     */
    private static final String PHONE = "13800138000";

    private Application app;
    private Phone phone;
    private SharedPreferences prefs;
    private SQLiteDatabase db;

    /**
     * Filled by screen.onFail from any request this test sends. await stops as soon as the list
     * holds an entry and prints it, so a failed request fails the test at once instead of after
     * the full wait.
     */
    private final List<Exception> failures = new ArrayList<>();

    /** Stands for the screen that owns a request */
    private final OnHttpListener<Object> screen = new OnHttpListener<Object>() {
        // Results are ignored here because every HttpCallback below overrides onSucceed itself;
        // only failures reach this listener.
        @Override
        public void onSucceed(Object result) {}

        @Override
        public void onFail(Exception e) {
            failures.add(e);
        }
    };

    @Before
    public void signIn() throws Exception {
        // Called before any request, because the login below needs the backend to answer.
        Phone.backend();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // The tests read the app's robot list and courses from this file, and every CourseDao call
        // below goes through this handle.
        db = new DatabaseHelper(app, "ppangPhoneApp.db", null, AppConstants.DATABASE_VERSION).getWritableDatabase();
        phone = new Phone(app);
        // The callback adds the result to this list and await polls it; the list serves as a
        // simple completion flag that carries the response.
        List<HttpData<UserInfoApi.Bean>> answer = new ArrayList<>();
        EasyHttp.post(new AppStartTest.ResumedOwner()).api(new LoginApi().setPhone(PHONE).setPassword("123456"))
                .request(new HttpCallback<HttpData<UserInfoApi.Bean>>(screen) {
                    @Override
                    public void onSucceed(HttpData<UserInfoApi.Bean> result) {
                        answer.add(result);
                    }
                });
        await(() -> !answer.isEmpty());
        // Any code other than 200 means the session was not opened, and every later step relies on
        // that session.
        assertEquals(200, answer.get(0).getCode());
    }

    /** The ids of my devices the backend has */
    private List<Long> myDevices() throws InterruptedException {
        List<Long> ids = new ArrayList<>();
        // The wait is on this flag rather than on ids, because an account with no devices would
        // leave ids empty and make the wait run to its timeout.
        List<Boolean> done = new ArrayList<>();
        EasyHttp.post(new AppStartTest.ResumedOwner()).api(new MyDevicesApi())
                .request(new HttpCallback<HttpListData<Device>>(screen) {
                    @Override
                    public void onSucceed(HttpListData<Device> result) {
                        for (Device device : result.getData().getItems()) {
                            ids.add(device.getId());
                        }
                        done.add(true);
                    }
                });
        await(() -> !done.isEmpty());
        return ids;
    }

    /**
     * Waits (main looper and app threads running) until the condition holds or a request fails, at most about 20 s.
     * The looper's clock moves on with the wait, so a frame the screen has asked for is drawn and the messages behind it run.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time so background threads can answer, then moves the
        // looper clock the same 20 ms so that posted callbacks and delayed messages run. 1000
        // rounds give the 20 s cap, and the loop also ends on the first recorded failure.
        for (int i = 0; i < 1000 && !condition.getAsBoolean() && failures.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more after the loop. The message is the failure list, so a
        // timeout prints [] and a failed request prints its exception.
        assertTrue(failures.toString(), condition.getAsBoolean());
    }

    /** Runs the phone until the text is on screen, at most about 20 s */
    private void runUntilShown(String text) throws InterruptedException {
        // Runs 100 rounds of 200 ms at most, which is the 20 s cap, and reads the screen texts
        // afresh each round.
        for (int i = 0; i < 100 && !phone.texts().contains(text); i++) {
            phone.run(200);
        }
        assertTrue(text + " on screen: " + phone.texts(), phone.texts().contains(text));
    }

    /** What the app has stored for the bound robot: MAC, model, level */
    private String stored() {
        // Missing keys read as "", so with no robot bound this returns "  level "; a bound robot
        // reads as in the tests, for example the MAC followed by " 悠有-voli-x3-bt level 1".
        return prefs.getString(AppConstants.SET_DEVICE_MAC_KEY, "") + " " + prefs.getString(AppConstants.SET_DEVICE_MODEL_KEY, "")
                + " level " + prefs.getString(AppConstants.SET_DEVICE_LEVEL_KEY, "");
    }

    /** The ids in the app's robot list */
    private List<Long> robotList() {
        List<Long> ids = new ArrayList<>();
        for (Device device : CourseDao.queryDevices(db)) {
            ids.add(device.getId());
        }
        return ids;
    }

    /** A course stored for the robot bound before; binding another robot clears the local courses */
    private void storeOldCourse() {
        // The tests read a course that is gone as a Course whose id is null; that is how binding
        // is shown to have cleared course 999.
        Course old = new Course();
        old.setId(999L);
        old.setCourseType(1);
        old.setCourseName("旧课程");
        old.setCourseItemList(new ArrayList<>());
        CourseDao.replaceCourse(db, old);
    }

    private void grantLocation() {
        // Granting both location permissions lets HomeActivity scan without the explanation dialog
        // that the first test has to confirm.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void homeFindsTheRobotConnectsAndBindsIt() throws Exception {
        // Stored before launch so the test can check that the binding removes it.
        storeOldCourse();
        Robot robot = phone.near(new Robot());
        phone.launch(new Intent(app, HomeActivity.class));
        // Gives the home screen time to start before the connect text is tapped.
        phone.run(500);
        // the first scan needs the location permission: the connect button explains it, then asks for it
        phone.tap("设备未连接");
        phone.run(300);
        assertTrue(phone.texts().contains("示例应用使用权限说明"));
        phone.tap("确定");
        phone.run(300);
        // Confirming the explanation grants the permission, and discovery has started by the time
        // the looper runs.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // a nearby device that is no robot is left out of the chooser
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // A name the app does not accept as a robot's, so this device must stay out of the
        // chooser.
        shadowOf(headset).setName("HC-08");
        // The broadcast carries the device and its signal strength as the system would send them,
        // so the app's receiver treats it like any found device.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        // no robot bound yet: when the scan ends, the found robots are offered
        runUntilShown("重新扫描");
        assertTrue(phone.texts().contains(Robot.MAC));
        assertFalse(phone.texts().contains("00:11:22:33:44:55"));
        // Confirms the chooser, which selects the robot listed there.
        phone.tap("确定");
        runUntilShown("设备已连接");
        // robot.frames() holds every frame written to the robot; a list with exactly this one
        // entry shows that connecting sends the handshake and nothing else.
        assertEquals("[A55A01A00337]", robot.frames().toString());
        // bound by its MAC with the backend, stored, the old courses gone
        await(() -> robotList().contains(1001L));
        // The model and level come from the backend's record for this robot, not from the scan.
        assertEquals(Robot.MAC + " 悠有-voli-x3-bt level 1", stored());
        assertNull(CourseDao.queryCourseById(db, 999L).getId());
        assertTrue(myDevices().contains(1001L));
        // The device tab shows the same link state as the home page, together with the bound MAC.
        phone.tap("设备");
        phone.run(300);
        assertTrue(phone.texts().toString(), phone.texts().containsAll(List.of(Robot.MAC, "设备已连接")));
    }

    @Test
    public void homeConnectsToTheBoundRobotAndLoadsMyDevices() throws Exception {
        List<Boolean> bound = new ArrayList<>();
        // Binds robot 1001 through the backend before any screen starts, so the account already
        // owns it.
        EasyHttp.post(new AppStartTest.ResumedOwner()).api(new BindDeviceApi().setDeviceId(1001L).setStatus(0))
                .request(new HttpCallback<HttpData<Integer>>(screen) {
                    @Override
                    public void onSucceed(HttpData<Integer> result) {
                        bound.add(result.getCode() == 200);
                    }
                });
        await(() -> !bound.isEmpty());
        // commit writes the key synchronously, so HomeActivity reads the stored MAC as soon as it
        // launches.
        prefs.edit().putString(AppConstants.SET_DEVICE_MAC_KEY, Robot.MAC).commit();
        grantLocation();
        Robot robot = phone.near(new Robot());
        phone.launch(new Intent(app, HomeActivity.class));
        runUntilShown("设备已连接");
        // With a MAC stored, the home screen connects straight to that robot and never shows the
        // chooser's rescan button.
        assertFalse(phone.texts().contains("重新扫描"));
        assertEquals("[A55A01A00337]", robot.frames().toString());
        // The local list comes from the backend, which had the binding made above.
        assertTrue(robotList().contains(1001L));
        // back once only hints how to leave
        phone.top().onBackPressed();
        phone.run(100);
        assertTrue(phone.texts().contains("再按一次退出"));
    }

    @Test
    public void deviceTabConnectsTheChosenRobotAndOpensTheScanner() throws Exception {
        // The local row keeps the MAC in lower case while the stub robot uses upper case; the
        // device tab lists it in upper case, and that is the form tapped below.
        CourseDao.insertDevice(db, 1002L, "悠有-voli-mini-bt", "c0:ff:ee:00:10:02", "K1002");
        // The mini model makes the home screen open on page 1, which is checked below.
        prefs.edit().putString(AppConstants.SET_DEVICE_MODEL_KEY, "悠有-voli-mini-bt").commit();
        grantLocation();
        Robot robot = phone.near(new Robot("yypingpang-1002", "C0:FF:EE:00:10:02"));
        // Recorded so the test can wait out the five-second guard measured from launch.
        long launched = System.currentTimeMillis();
        phone.launch(new Intent(app, HomeActivity.class));
        // Nothing is bound by MAC here, so the scan ends with the chooser, and the test cancels
        // it.
        runUntilShown("重新扫描");
        ViewPager pages = phone.top().findViewById(R.id.vp_home_pager);
        assertEquals("the mini home page", 1, pages.getCurrentItem());
        phone.tap("取消");
        phone.tap("设备");
        phone.run(300);
        assertEquals(2, pages.getCurrentItem());
        assertTrue(phone.texts().containsAll(List.of("C0:FF:EE:00:10:02", "设备未连接")));
        // taps within five seconds of opening are ignored
        phone.run(Math.max(0, 5500 - (System.currentTimeMillis() - launched)));
        phone.tap("C0:FF:EE:00:10:02");
        phone.run(300);
        // The tap starts a connection, and the tab shows the connecting text before the handshake
        // finishes.
        assertTrue(phone.texts().contains("正在连接设备…"));
        runUntilShown("设备已连接");
        assertEquals("[A55A01A00337]", robot.frames().toString());
        // The device tab's scan button opens the QR scanner on top.
        phone.tap("扫一扫");
        phone.run(300);
        assertTrue(phone.top() instanceof ScanActivity);
    }

    @Test
    public void scanningTheRobotsQrCodeBindsIt() throws Exception {
        storeOldCourse();
        phone.launch(new Intent(app, ScanActivity.class));
        // Without the camera permission the scanner shows a dialog first; confirming it lets the
        // camera view start. The no-robot test grants the permission instead and skips this tap.
        phone.run(300);
        phone.tap("确定");
        phone.run(300);
        ZXingView camera = phone.top().findViewById(R.id.zxingview);
        // Each tap toggles the torch, so two taps leave it off again.
        phone.tap("开/关闪光灯");
        assertTrue(camera.isFlashlightOpen());
        phone.tap("开/关闪光灯");
        assertFalse(camera.isFlashlightOpen());
        // the code on robot 1002 holds its id
        BitMatrix code = new QRCodeWriter().encode("1002", BarcodeFormat.QR_CODE, 240, 240);
        // Paints dark modules black on white at 240 by 240 pixels, so the scanner decodes it the
        // way it would decode a camera frame.
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Hands the bitmap to the scanner as if the camera had captured it, which starts the
        // binding by the decoded id.
        camera.decodeQRCode(image);
        // Allows up to 50 rounds of 200 ms, about 10 s, for the backend binding to finish and the
        // scanner to close.
        for (int i = 0; i < 50 && phone.top() instanceof ScanActivity; i++) {
            phone.run(200);
        }
        // The scanner was launched on its own, so once it finishes nothing is left on top.
        assertNull("the scanner closes", phone.top());
        // The MAC and model are the backend's record for robot 1002, not anything read from the
        // code.
        assertEquals("C0:FF:EE:00:10:02 悠有-voli-mini-bt level 1", stored());
        assertTrue(robotList().contains(1002L));
        assertNull(CourseDao.queryCourseById(db, 999L).getId());
        assertTrue(myDevices().contains(1002L));
    }

    /** A binding the backend refuses, here because the session has ended, is shown and not taken for a bound robot */
    @Test
    public void scanningShowsARefusedBinding() throws Exception {
        List<Integer> loggedOut = new ArrayList<>();
        // Ending the session first makes the backend refuse the binding below.
        EasyHttp.post(new AppStartTest.ResumedOwner()).api(new LogoutApi())
                .request(new HttpCallback<HttpData<Object>>(screen) {
                    @Override
                    public void onSucceed(HttpData<Object> result) {
                        loggedOut.add(result.getCode());
                    }
                });
        // The wait is on the response code whatever it is; the logout only has to have finished.
        await(() -> !loggedOut.isEmpty());
        phone.launch(new Intent(app, ScanActivity.class));
        phone.run(300);
        phone.tap("确定");
        phone.run(300);
        ((ZXingView) phone.top().findViewById(R.id.zxingview)).decodeQRCode(qrCode("1002"));
        // The backend's refusal reaches the screen as this text.
        runUntilShown("请先登录");
        // A refused binding keeps the scanner open, unlike a successful one.
        assertTrue(phone.top() instanceof ScanActivity);
    }

    /** A code of no robot the backend knows, and a code that is no robot's id at all, are each shown as such before the scanner closes */
    @Test
    public void scanningACodeOfNoRobotSaysSo() throws Exception {
        // With the permission granted, the scanner opens straight to the camera, with no dialog to
        // confirm.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // One code is a numeric id the backend does not know, and the other is not an id at all;
        // each gets its own tip.
        for (String text : List.of("4242", "K1002")) {
            // The scanner from the previous round has closed, so each round launches a new one.
            phone.launch(new Intent(app, ScanActivity.class));
            phone.run(300);
            ((ZXingView) phone.top().findViewById(R.id.zxingview)).decodeQRCode(qrCode(text));
            runUntilShown(text.equals("4242") ? "设备不存在" : "系统错误，请稍后再试");
            assertTrue("the scanner stays while the tip shows", phone.top() instanceof ScanActivity);
            // Up to about 10 s for the tip to go and the scanner to finish.
            for (int i = 0; i < 50 && phone.top() instanceof ScanActivity; i++) {
                phone.run(200);
            }
            assertNull("the scanner closes", phone.top());
        }
    }

    /**
     * Encodes the text into a 240 by 240 QR matrix and paints it black on white, the same way the
     * QR binding test builds its image.
     */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return image;
    }

    /** Only a reply that is exactly the handshake's answer counts: not a longer packet, not a piece of it */
    @Test
    public void handshakeCountsOnlyTheExactReply() throws Exception {
        // No robot is placed near the phone; every reply is fed to onDataReceived by hand, as if
        // it came from the link.
        HomeActivity home = (HomeActivity) phone.launch(new Intent(app, HomeActivity.class));
        phone.run(300);
        BluetoothDevice robot = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Robot.MAC);
        // The six-byte reply followed by one extra byte must not count.
        home.onDataReceived(HexUtil.hex2Bytes("A55A01A1C2F700"), robot);
        // The same six bytes split into a four-byte piece and a two-byte piece; neither piece
        // counts, and they are not joined.
        home.onDataReceived(HexUtil.hex2Bytes("A55A01A1"), robot);
        home.onDataReceived(HexUtil.hex2Bytes("C2F7"), robot);
        phone.run(300);
        assertFalse(phone.texts().contains("设备已连接"));
        // An ignored reply also stores nothing in preferences.
        assertEquals("", prefs.getString(AppConstants.SET_DEVICE_MAC_KEY, ""));
        // Exactly the six bytes, in one packet: the home screen shows the link as connected and
        // stores the MAC of the device the reply came from.
        home.onDataReceived(HexUtil.hex2Bytes("A55A01A1C2F7"), robot);
        phone.run(300);
        assertTrue(phone.texts().contains("设备已连接"));
        assertEquals(Robot.MAC, prefs.getString(AppConstants.SET_DEVICE_MAC_KEY, ""));
    }

    /** A frame of 16 bytes or more goes out in 16-byte pieces; the robot puts it together by its length byte */
    @Test
    public void longFramesGoOutInPiecesAndArriveWhole() throws Exception {
        Robot robot = phone.near(new Robot());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Robot.MAC);
        // The service is a singleton, so the screens and this test share the same link.
        BluetoothDiscoveryService link = BluetoothDiscoveryService.getInstance();
        link.connect(device);
        phone.run(300);
        assertTrue(link.isConnected());
        // The frame's hex string holds 82 characters, which is 41 bytes, so it cannot go out in
        // one 16-byte piece.
        assertEquals(41, PingpangCMD.COURSE_SDPY.length() / 2);
        link.sendHex(PingpangCMD.COURSE_SDPY);
        phone.run(500);
        // The robot joined the pieces back into exactly one frame, equal to the whole command.
        assertEquals(List.of(PingpangCMD.COURSE_SDPY), robot.frames());
        // pieces of 16, 16 and 9 bytes
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // 41 bytes go out as 16 + 16 + 9, so the last write to the GATT is 9 bytes long.
        assertEquals(9, shadowOf(gatt).getLatestWrittenBytes().length);
        // a frame still in pieces when the link is dropped goes with it
        link.sendHex(PingpangCMD.COURSE_SDPY);
        link.disconnect();
        phone.run(300);
        // Disconnecting right after the second send leaves no pieces queued for a link that no
        // longer exists.
        assertTrue(link.pendingChunks.isEmpty());
    }
}
