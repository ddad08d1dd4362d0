/*
 * Drives the app's sign-in and account screens end to end under Robolectric, tapping and typing by
 * visible text through the Phone helper. A BackendServer from Phone.backend() answers the HTTP
 * calls and reports the SMS codes it sent. Each test starts with privacy consent stored, then
 * walks login, splash, register, the Mine tab, password reset or personal data. It checks the
 * activity on top, the texts shown and the DES-encrypted login kept in SharedPreferences. Because
 * the screens answer asynchronously, most checks go through until(), which calls phone.run(100) up
 * to 150 times until the condition holds.
 */
package com.torrodor.pprobot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrodor.base.BaseActivity;
import com.torrodor.pprobot.ui.activity.AboutActivity;
import com.torrodor.pprobot.ui.activity.BroswerActivity;
import com.torrodor.pprobot.ui.activity.DeviceSettingActivity;
import com.torrodor.pprobot.ui.activity.HomeActivity;
import com.torrodor.pprobot.ui.activity.LoginActivity;
import com.torrodor.pprobot.ui.activity.PasswordResetActivity;
import com.torrodor.pprobot.ui.activity.PersonalDataActivity;
import com.torrodor.pprobot.ui.activity.RegisterActivity;
import com.torrodor.pprobot.ui.activity.SplashActivity;
import com.torrodor.widget.layout.SettingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import app.course.db.AppConstants;
import app.course.db.BuildInfo;
import app.course.db.DesCipherUtil;
import stub.backend.BackendServer;

/** Sign-in and account jobs, as a person does them, against the backend stand-in */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    /** the seeded user */
    private static final String USER = "13800138000";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The backend is read for the last SMS code sent to a phone, and its URL is written back after
     * the unreachable-server test.
     */
    private BackendServer backend;
    private Phone phone;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = Phone.backend();
        phone = new Phone(app);
        // The session preferences hold the encrypted phone and code next to the consent flag.
        // Tests read and write them directly to set up or check what login and logout leave
        // behind.
        prefs = app.getSharedPreferences(AppConstants.SESSION_PREF_NAME, Context.MODE_PRIVATE);
        // the privacy consent of an earlier start
        prefs.edit().putBoolean(SplashActivity.PRIVACY_AGREED_KEY, true).commit();
    }

    /** Login: the "I have read" box, an SMS code with its countdown, then home with the login stored */
    @Test
    public void loginWithSmsCodeStoresTheLoginAndOpensHome() throws Exception {
        Activity login = phone.launch(new Intent(app, LoginActivity.class));
        phone.type("请输入手机号", USER);
        // Tapping get-code before the box is ticked only shows the please-read tip. The real code
        // request happens in getCode after the box is ticked.
        phone.tap("获取验证码");
        assertTrue(phone.texts().contains("请先阅读《隐私政策》和《用户协议》"));
        CheckBox box = login.findViewById(R.id.read_checkbox);
        box.performClick();
        assertTrue(box.isChecked());
        // getCode taps get-code again, waits for the countdown view to be disabled and returns the
        // code the backend recorded for the typed phone.
        String code = getCode();
        assertTrue(phone.texts().contains("验证码已发送，请注意查收"));
        assertTrue(phone.texts().contains("60 秒"));
        phone.type("请输入验证码", code);
        phone.tap("登录");
        until("home", () -> phone.top() instanceof HomeActivity);
        assertTrue(login.isDestroyed());
        // Both stored values are DES-encrypted. Decrypting them gives back the phone and the SMS
        // code, which the app stores under the password key.
        assertEquals(USER, DesCipherUtil.decryptDes(prefs.getString(AppConstants.SESSION_PHONE_KEY, "")));
        assertEquals(code, DesCipherUtil.decryptDes(prefs.getString(AppConstants.SESSION_PWD_KEY, "")));
    }

    /** Login: the keyboard's done key in the code field signs in as the login button does */
    @Test
    public void loginByTheKeyboardsDoneKey() throws Exception {
        Activity login = phone.launch(new Intent(app, LoginActivity.class));
        phone.tap("我已阅读并同意");
        phone.type("请输入手机号", USER);
        phone.type("请输入验证码", getCode());
        ((TextView) login.findViewById(R.id.phone_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        until("home", () -> phone.top() instanceof HomeActivity);
    }

    /** Login: the links open their pages under their own titles; refusals keep the screen and say why */
    @Test
    public void loginLinksAndRefusals() throws Exception {
        Activity login = phone.launch(new Intent(app, LoginActivity.class));
        phone.tap("《用户协议》");
        assertPage("用户协议", "https://www.site.example/app/showAgreement");
        phone.tap("《隐私政策》");
        assertPage("隐私政策", "https://www.site.example/app/showPrivacy");
        phone.tap("我已阅读并同意");
        // no phone: no login, no code
        assertFalse(login.findViewById(R.id.login_btn_commit).isEnabled());
        phone.tap("获取验证码");
        assertTrue(phone.texts().contains("请输入正确的手机号"));
        // a wrong code: the server's word
        phone.type("请输入手机号", USER);
        // Picks a code that surely differs from the one last sent: 999999, or 999998 if 999999
        // happens to be the real code.
        phone.type("请输入验证码", "999999".equals(backend.lastSmsCode(USER)) ? "999998" : "999999");
        phone.tap("登录");
        until("the refusal", () -> phone.texts().contains("验证码错误"));
        assertEquals(login, phone.top());
        // The refused login leaves no phone stored; the key still reads as the empty default.
        assertEquals("", prefs.getString(AppConstants.SESSION_PHONE_KEY, ""));
    }

    /** Splash after consent: with no session it signs in with the stored login; then the session alone goes home */
    @Test
    public void splashGoesHomeByTheStoredLoginThenByTheSession() throws Exception {
        phone.launch(new Intent(app, LoginActivity.class));
        phone.tap("我已阅读并同意");
        phone.type("请输入手机号", USER);
        // Only a code is requested here. The phone and code are then written to the prefs as an
        // earlier login would have left them, so the splash must sign in with them.
        storeLogin(USER, getCode());
        phone.launch(new Intent(app, SplashActivity.class));
        until("home", () -> phone.top() instanceof HomeActivity);
        // With the stored login removed, only the session created by the first splash is left. The
        // second splash must reach home on that alone and finish itself.
        prefs.edit().remove(AppConstants.SESSION_PHONE_KEY).remove(AppConstants.SESSION_PWD_KEY).commit();
        Activity splash = phone.launch(new Intent(app, SplashActivity.class));
        until("home again", () -> splash.isDestroyed() && phone.top() instanceof HomeActivity);
    }

    /** Splash after consent: no stored login, or one the server refuses, leads to the login screen */
    @Test
    public void splashOpensLoginWithoutAStoredLoginOrWhenItFails() throws Exception {
        phone.launch(new Intent(app, SplashActivity.class));
        until("login", () -> phone.top() instanceof LoginActivity);
        // The backend refuses this code, so splash has to fall back to the login screen.
        storeLogin(USER, "stale");
        Activity splash = phone.launch(new Intent(app, SplashActivity.class));
        until("login again", () -> splash.isDestroyed() && phone.top() instanceof LoginActivity);
    }

    /** Splash: when the server can't be reached the error tip shows its time, then the app closes */
    @Test
    public void splashShowsTheErrorTipThenCloses() throws Exception {
        int port;
        // Binding port 0 takes a free loopback port, and the socket closes when the try block
        // ends. The URL set next therefore points at a port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        System.setProperty(BuildInfo.SERVER_URL_PROPERTY, "http://127.0.0.1:" + port + "/");
        try {
            Activity splash = phone.launch(new Intent(app, SplashActivity.class));
            until("the tip", () -> phone.texts().contains("系统错误，请稍后再试"));
            // The tip is shown while the splash is still alive. Only afterwards does the app
            // close, leaving no activity on top.
            assertFalse(splash.isFinishing());
            until("closed", () -> phone.top() == null);
        } finally {
            // Restores the backend URL so that later tests reach the server again.
            System.setProperty(BuildInfo.SERVER_URL_PROPERTY, backend.getUrl());
        }
    }

    /** Register, started by a screen through RegisterActivity.start: the caller hears the new phone and password */
    @Test
    public void registerHandsThePhoneAndPasswordToTheCaller() throws Exception {
        phone.launch(new Intent(app, LoginActivity.class));
        // The callback must hear exactly the number and password typed, and the register screen
        // must have returned to login.
        assertArrayEquals(new String[] {"13900000001", "pass01"}, register("13900000001", "pass01"));
        assertTrue(phone.top() instanceof LoginActivity);
    }

    /** Register: phone, code length and the repeated password are checked here; the server refuses a known phone */
    @Test
    public void registerChecksTheFormAndShowsTheServersRefusal() throws Exception {
        phone.launch(new Intent(app, LoginActivity.class));
        // Starts register with empty prefill and a callback that ignores the result. run(300)
        // gives the screen time to open before typing.
        RegisterActivity.start((BaseActivity) phone.top(), "", "", (number, password) -> {});
        phone.run(300);
        // Ten digits: the phone check fails first, before the code or the passwords are looked at.
        phone.type("请输入手机号", "1380013800");
        phone.type("请输入验证码", "123456");
        phone.type("请输入密码", "pass");
        phone.type("请再次输入密码", "pass");
        phone.top().findViewById(R.id.btn_register_commit).performClick();
        assertTrue(phone.texts().contains("请输入正确的手机号"));
        phone.type("请输入手机号", USER);
        // A four-digit code is refused on the device as a wrong code. Each retry goes through
        // tapAgain because of the app's one-second double-tap guard.
        phone.type("请输入验证码", "1234");
        tapAgain(R.id.btn_register_commit);
        assertTrue(phone.texts().contains("验证码错误"));
        phone.type("请输入验证码", "123456");
        phone.type("请再次输入密码", "other");
        tapAgain(R.id.btn_register_commit);
        assertTrue(phone.texts().contains("两次输入的密码不一致"));
        phone.type("请再次输入密码", "pass");
        tapAgain(R.id.btn_register_commit);
        // With the form valid, the request reaches the server, which refuses the seeded phone as
        // already registered, and the register screen stays on top.
        until("the refusal", () -> phone.texts().contains("该手机号已注册"));
        assertTrue(phone.top() instanceof RegisterActivity);
    }

    /** The Mine tab: the account, its pages, then log out: back to login, session gone, consent kept */
    @Test
    public void mineTabShowsTheAccountItsPagesAndLogsOut() throws Exception {
        signIn(USER);
        Activity home = openMineTab(USER);
        phone.tap("用户协议");
        // These links use a different host from the login screen's links, so each screen's URLs
        // are checked separately.
        assertPage("用户协议", "https://www.app-vendor.example/app/showAgreement");
        phone.tap("隐私政策");
        assertPage("隐私政策", "https://www.app-vendor.example/app/showPrivacy");
        // Each page is opened by its label, confirmed on top by its class, then closed with back
        // before the next one.
        for (Class<?> page : new Class<?>[] {AboutActivity.class, DeviceSettingActivity.class, PasswordResetActivity.class}) {
            phone.tap(page == AboutActivity.class ? "关于我们" : page == DeviceSettingActivity.class ? "设备设置" : "修改密码");
            until(page.getSimpleName(), () -> page.isInstance(phone.top()));
            back();
        }
        phone.tap("退出登录");
        phone.tap("确定");
        until("login", () -> phone.top() instanceof LoginActivity && home.isDestroyed());
        // Logout removes the stored phone but keeps the consent flag.
        assertFalse(prefs.contains(AppConstants.SESSION_PHONE_KEY));
        assertTrue(prefs.getBoolean(SplashActivity.PRIVACY_AGREED_KEY, false));
        // the server ended the session: the personal data screen can't load the account and closes after its tip
        Activity data = phone.launch(new Intent(app, PersonalDataActivity.class));
        until("the tip", () -> phone.texts().contains("系统错误，请稍后再试"));
        until("closed", data::isDestroyed);
    }

    /** The Mine tab: deleting the account ends on the login screen, and the server no longer knows the phone */
    @Test
    public void mineTabDeletesTheAccount() throws Exception {
        phone.launch(new Intent(app, LoginActivity.class));
        // A new account is registered and signed in, so deleting it leaves the seeded user for the
        // other tests.
        register("13900000002", "pass02");
        signIn("13900000002");
        Activity home = openMineTab("13900000002");
        phone.tap("注销账号");
        phone.tap("确定");
        until("login", () -> phone.top() instanceof LoginActivity && home.isDestroyed());
        assertFalse(prefs.contains(AppConstants.SESSION_PHONE_KEY));
        phone.tap("我已阅读并同意");
        phone.type("请输入手机号", "13900000002");
        phone.type("请输入验证码", getCode());
        phone.tap("登录");
        // A fresh code for the deleted phone now gets the not-registered refusal from the server.
        until("the refusal", () -> phone.texts().contains("该手机号未注册"));
    }

    /** Password reset from the Mine tab: a wrong old password is refused; the changed one is what the server holds */
    @Test
    public void passwordResetChangesThePasswordOnTheServer() throws Exception {
        signIn(USER);
        openMineTab(USER);
        // The wrong old password is refused and the reset screen stays open; back closes it before
        // the real change.
        changePassword("wrong", "654321");
        until("the refusal", () -> phone.texts().contains("原密码错误"));
        back();
        // 123456 is the seeded user's password. A successful change shows its tip and closes the
        // screen, back to home.
        changePassword("123456", "654321");
        until("the tip", () -> phone.texts().contains("密码修改成功"));
        until("closed", () -> phone.top() instanceof HomeActivity);
        // the server holds the new one: it is the old password now
        changePassword("654321", "123456");
        until("closed again", () -> phone.top() instanceof HomeActivity);
    }

    /** Personal data: the account, then log out: back to login with the consent kept */
    @Test
    public void personalDataShowsTheAccountAndLogsOut() throws Exception {
        signIn(USER);
        Activity data = phone.launch(new Intent(app, PersonalDataActivity.class));
        // The phone appears as the right-hand text of the phone bar once the account data has
        // loaded.
        until("the account", () -> USER.equals(String.valueOf(((SettingBar) data.findViewById(R.id.personal_phone_btn)).getRightText())));
        phone.tap("退出登录");
        phone.tap("确定");
        until("login", () -> phone.top() instanceof LoginActivity && data.isDestroyed());
        assertFalse(prefs.contains(AppConstants.SESSION_PHONE_KEY));
        assertTrue(prefs.getBoolean(SplashActivity.PRIVACY_AGREED_KEY, false));
    }

    private void until(String what, BooleanSupplier done) throws InterruptedException {
        // 150 steps of phone.run(100) give about 15 s of phone time. The final assert reports what
        // was on screen if the condition never held.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            phone.run(100);
        }
        assertTrue("waited for " + what + ", on screen: " + phone.texts(), done.getAsBoolean());
    }

    /** The app drops a second tap on a view within a second: wait that long, and for the button to be back */
    private void tapAgain(int id) throws InterruptedException {
        phone.run(1000);
        // The button can stay disabled while an earlier request is still running, so the tap waits
        // until it is enabled again.
        until("the button", () -> phone.top().findViewById(id).isEnabled());
        phone.top().findViewById(id).performClick();
        phone.run(100);
    }

    private void back() throws InterruptedException {
        // Presses back on the activity on top, then gives it 200 ms to close.
        phone.top().onBackPressed();
        phone.run(200);
    }

    /** Taps "get code" on the screen on top; the code the server sent once the countdown runs */
    private String getCode() throws InterruptedException {
        phone.tap("获取验证码");
        // A disabled countdown view means the code request went through. The code is then looked
        // up by the phone typed into the login or register field, whichever screen is on top.
        until("the code", () -> !phone.top().findViewById(R.id.cv_register_countdown).isEnabled());
        return backend.lastSmsCode(((TextView) phone.top().findViewById(
                phone.top() instanceof LoginActivity ? R.id.login_phone : R.id.et_register_phone)).getText().toString());
    }

    private void signIn(String number) throws InterruptedException {
        phone.launch(new Intent(app, LoginActivity.class));
        phone.tap("我已阅读并同意");
        phone.type("请输入手机号", number);
        phone.type("请输入验证码", getCode());
        phone.tap("登录");
        until("home", () -> phone.top() instanceof HomeActivity);
    }

    /** Registers on the register screen, started from the screen on top; what the caller heard */
    private String[] register(String number, String password) throws InterruptedException {
        // A two-slot array lets the lambda store the phone and password the callback receives.
        String[] heard = new String[2];
        RegisterActivity.start((BaseActivity) phone.top(), "", "", (p, pw) -> {
            heard[0] = p;
            heard[1] = pw;
        });
        phone.run(300);
        phone.type("请输入手机号", number);
        phone.type("请输入验证码", getCode());
        phone.type("请输入密码", password);
        phone.type("请再次输入密码", password);
        phone.top().findViewById(R.id.btn_register_commit).performClick();
        // Waits for both the callback and the register screen leaving the top, so the caller sees
        // the finished result.
        until("the result", () -> heard[0] != null && !(phone.top() instanceof RegisterActivity));
        return heard;
    }

    /** What a login stored on an earlier start: phone and code, DES-encrypted */
    private void storeLogin(String number, String code) {
        prefs.edit().putString(AppConstants.SESSION_PHONE_KEY, DesCipherUtil.encryptDes(number.getBytes()))
                .putString(AppConstants.SESSION_PWD_KEY, DesCipherUtil.encryptDes(code.getBytes())).commit();
    }

    /** Taps the Mine tab of the home screen; it shows the signed-in account */
    private Activity openMineTab(String number) throws InterruptedException {
        Activity home = phone.top();
        phone.tap("我的");
        // The phone bar only exists once the tab's page is built, hence the null check before its
        // right text is read.
        until("the account", () -> home.findViewById(R.id.personal_phone_btn) != null
                && number.equals(String.valueOf(((SettingBar) home.findViewById(R.id.personal_phone_btn)).getRightText())));
        // a person reads the tab before tapping on (the home pages finish their start meanwhile)
        phone.run(500);
        return home;
    }

    private void changePassword(String old, String next) throws InterruptedException {
        // The last tap may have been on this same label, so the helper first waits out the
        // one-second repeat guard.
        phone.run(1000);
        phone.tap("修改密码");
        until("the password screen", () -> phone.top() instanceof PasswordResetActivity);
        phone.type("请输入原密码", old);
        phone.type("请输入新密码", next);
        phone.tap("确认修改");
    }

    private void assertPage(String title, String url) throws InterruptedException {
        until(title, () -> phone.top() instanceof BroswerActivity);
        // Both the title and the url extra must match. back() then returns to the screen that
        // opened the page.
        assertEquals(title, phone.top().getTitle().toString());
        assertEquals(url, phone.top().getIntent().getStringExtra("url"));
        back();
    }
}
