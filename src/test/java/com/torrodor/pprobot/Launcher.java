/*
 * Runs the app's launcher activity outside the test suite and prints what a person would see. It
 * resolves the manifest's MAIN/LAUNCHER activity, starts it with a robot in range and lets it run.
 * It then replays a semicolon-separated script of tap, type, back and launch steps; each step is
 * followed by a pause and a print of the top screen and its texts. At the end it prints the
 * robot's frames and the screen's texts and writes a screenshot, unless the app has closed.
 */
package com.torrodor.pprobot;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.backend.BackendServer;
import stub.robot.Robot;

/**
 * The app's start command (README): starts the launcher activity of the manifest as a phone would, with
 * Robolectric as host, with the backend stand-in (its log shows the SMS codes it sends) and the robot stand-in in
 * Bluetooth range, runs it for -Dseconds=N (10 by default), prints the texts on screen (dialogs included)
 * and the frames the robot received, and saves the screen to target/screen.png. -Dscript="step; step; ..." then does what a person would:
 * `tap TEXT`, `type HINT=VALUE` (VALUE {sms:PHONE} is the code the backend printed for that phone), `back`, `launch`. Not one of the tests: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The handle is kept so that a script can read the SMS codes the backend printed.
        BackendServer backend = Phone.backend();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity in this package that answers MAIN/LAUNCHER; get(0) throws when the
        // manifest declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // The component is set explicitly so that later launch steps start the same activity from
        // a copy of this intent.
        main.setClassName(app, launcher.activityInfo.name);
        Phone phone = new Phone(app);
        Robot robot = phone.near(new Robot());
        phone.launch(main);
        // Long.getLong reads the system property and gives 10 when it is unset or not a number.
        phone.run(Long.getLong("seconds", 10) * 1000);
        // what a person does next: -Dscript="tap 同意; type 请输入手机号=13800138000; tap 获取验证码; ..."
        for (String step : System.getProperty("script", "").split(";")) {
            // Split on the first space only, so the argument keeps its own spaces, as in a text to
            // tap.
            String[] words = step.trim().split(" ", 2);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("== " + step.trim());
            if (words[0].equals("tap")) {
                // as a person does, waits (up to 20 s) for the text to show
                for (int waited = 0; ; waited += 100) {
                    try {
                        phone.tap(words[1]);
                        break;
                    } catch (IllegalStateException e) {
                        if (waited >= 20000) {
                            throw e;
                        }
                        phone.run(100);
                    }
                }
            } else if (words[0].equals("type")) {
                // Split on the first '=' only, so a value may contain '='. A step with no '='
                // throws ArrayIndexOutOfBoundsException.
                String[] field = words[1].split("=", 2);
                // {sms:PHONE} is the code the backend stand-in printed for that phone
                String value = field[1].startsWith("{sms:") ? backend.lastSmsCode(field[1].substring(5, field[1].length() - 1)) : field[1];
                phone.type(field[0], value);
            } else if (words[0].equals("back")) {
                phone.top().onBackPressed();
            } else if (words[0].equals("launch")) {
                // A copy of main, so the resolved launcher activity is started again without
                // changing the original intent.
                phone.launch(new Intent(main));
            }
            // Every step, an unknown word included, ends with this pause of stepSeconds, 3 by
            // default.
            phone.run(Long.getLong("stepSeconds", 3) * 1000);
            System.out.println("   on screen: " + (phone.top() == null ? "-" : phone.top().getClass().getSimpleName()) + " " + phone.texts());
        }
        System.out.println("== the robot received: " + robot.frames());
        // With no activity left there is nothing to print or capture.
        if (phone.top() == null) {
            System.out.println("== the app has closed");
            return;
        }
        System.out.println("== on screen: " + phone.top().getClass().getName());
        for (String text : phone.texts()) {
            System.out.println(text);
        }
        // The path is relative to the working directory of the test run.
        File png = new File("target/screen.png");
        phone.screenshot(png);
        System.out.println("== screen saved to " + png.getAbsolutePath());
    }
}
