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

/**
 * The app's start command (README): starts the launcher activity of the manifest as a phone would, with
 * Robolectric as host, with the backend stand-in (its log shows the SMS codes it sends), runs it for -Dseconds=N (10 by default), prints the texts on screen (dialogs included)
 * and saves the screen to target/screen.png. Not one of the tests: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Phone.backend();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Phone phone = new Phone(app);
        phone.launch(main.setClassName(app, launcher.activityInfo.name));
        phone.run(Long.getLong("seconds", 10) * 1000);
        if (phone.top() == null) {
            System.out.println("== the app has closed");
            return;
        }
        System.out.println("== on screen: " + phone.top().getClass().getName());
        for (String text : phone.texts()) {
            System.out.println(text);
        }
        File png = new File("target/screen.png");
        phone.screenshot(png);
        System.out.println("== screen saved to " + png.getAbsolutePath());
    }
}
