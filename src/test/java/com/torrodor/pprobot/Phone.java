/*
 * Runs the app under Robolectric as a phone would. The constructor pauses frames, binds the
 * Bluetooth service and registers the phone for teardown, so build a Phone before launching
 * anything. launch puts an activity on a stack whose last entry is on top. run then loops: it
 * ticks the nearby robots, idles the main looper, sleeps so the app's threads can work, starts the
 * activities the app asked for, answers permission prompts, and pops finishing activities, handing
 * their result to the one below. tap, type and texts read the visible views of the showing dialogs
 * and the top activity.
 */
package com.torrodor.pprobot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.torrodor.pprobot.sppble.BluetoothDiscoveryService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.course.db.BuildInfo;
import stub.backend.BackendServer;
import stub.robot.Robot;

/**
 * A phone for the app under Robolectric: it starts the activities and services the app asks for, keeps the
 * back stack, lets the main looper and the app's own threads run, and reads the screen.
 */
public final class Phone {

    private final Application app;
    /**
     * The last entry is the top and the only resumed one; launch leaves every entry below it
     * paused and stopped.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Ticked once per pass of run, in the order they were added.
     */
    private final List<Robot> robots = new ArrayList<>();

    /**
     * Shared by every phone and test; the code here starts it once and never stops it.
     */
    private static BackendServer backend;
    /** The phones of the test that runs */
    private static final List<Phone> phones = new ArrayList<>();

    /**
     * Registering in phones lets Close tear this phone's screens down once the test is over.
     */
    public Phone(Application app) {
        this.app = app;
        // frames come as the clock runs, as on a screen: an endless ball animation would otherwise draw frame
        // after frame without end
        ShadowChoreographer.setPaused(true);
        // as on Android, an activity's unbinding when it closes doesn't call its onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // the phone's Bluetooth is on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bound before any activity exists, so an activity that binds in onCreate gets this
        // service instance.
        startBluetoothService(app);
        phones.add(this);
    }

    /**
     * When a test ends, the app goes away as on a phone: its open screens are paused, stopped and destroyed, top
     * first, so that their threads end before the next test. Robolectric calls reset after each test.
     */
    public static final class Close implements ShadowProvider {

        @Override
        public void reset(ClassTracker classTracker) {
            // Only the top screen is resumed, so only it needs pausing and stopping; launch
            // already stopped the ones below.
            for (Phone phone : phones) {
                if (!phone.stack.isEmpty()) {
                    phone.stack.get(phone.stack.size() - 1).pause().stop();
                }
                // Walking from the end destroys the top first, and removing by index never skips
                // an entry.
                for (int i = phone.stack.size() - 1; i >= 0; i--) {
                    phone.stack.remove(i).destroy();
                }
            }
            // Clearing keeps the next test from closing these phones a second time.
            phones.clear();
        }

        @Override
        public String[] getProvidedPackageNames() {
            // Provides no shadows; the class is here only for the reset hook.
            return new String[0];
        }

        @Override
        public Collection<Map.Entry<String, String>> getShadows() {
            return Collections.emptyList();
        }
    }

    /** The backend stand-in, started once, with the app's server setting pointed at it */
    public static synchronized BackendServer backend() throws IOException {
        if (backend == null) {
            backend = new BackendServer().start();
        }
        // Set on every call, not only when the server starts, so each caller leaves the property
        // pointing at the one running server.
        System.setProperty(BuildInfo.SERVER_URL_PROPERTY, backend.getUrl());
        return backend;
    }

    /** What Android does for bindService(BIND_AUTO_CREATE): the app's Bluetooth service, created and bound */
    public static BluetoothDiscoveryService startBluetoothService(Application app) {
        // create runs onCreate; the binder from onBind is what bindService hands back for this
        // component from now on.
        BluetoothDiscoveryService service = Robolectric.buildService(BluetoothDiscoveryService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothDiscoveryService.class), service.onBind(new Intent()));
        return service;
    }

    /** Brings a robot stand-in into Bluetooth range; as the phone runs, it notices what the phone's radio does */
    public Robot near(Robot robot) {
        robots.add(robot);
        return robot;
    }

    public Activity launch(Intent intent) {
        // setup takes the new activity through create, start, resume and visible before the old
        // top is paused and stopped.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass(intent.getComponent()), intent).setup();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(controller);
        // the new screen's first frame is drawn
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        return controller.get();
    }

    /** The activity on top, or null when the app has closed */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app for about the given time: the main looper, background threads, new and finished activities */
    public void run(long millis) throws InterruptedException {
        // The deadline is wall time, and the do-while always makes one pass, so run(0) still ticks
        // robots and drains started activities once.
        long end = System.currentTimeMillis() + millis;
        do {
            for (Robot robot : robots) {
                robot.tick();
            }
            // Each pass moves the looper clock 50 ms but sleeps only 20 ms, so looper time runs
            // ahead of wall time: run(1000) makes at most about 50 passes, up to about 2.5 s of
            // looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real time lets the app's background threads make progress and post work to the main
            // looper before the next pass.
            Thread.sleep(20);
            Intent next;
            // The queue is drained fully, including activities that a launch in this same loop
            // starts during setup.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // A permission request opens no screen here and is answered at once.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    allow(next);
                } else {
                    launch(next);
                }
            }
            // Walking top down lets entries be removed by index without shifting ones not yet
            // visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    stack.remove(i);
                    // After removal, i equals the size only if the removed entry was the top. Then
                    // the one below gets the result and is restarted and resumed. For example,
                    // stack [A, B] with B finishing: i is 1, the size becomes 1, and A hears B's
                    // result. A finishing activity lower down is just destroyed.
                    if (i == stack.size() && i > 0) {
                        deliverResult(controller.get(), stack.get(i - 1).get());
                        stack.get(i - 1).restart().resume();
                    }
                    // This runs after the screen below has been resumed.
                    controller.pause().stop().destroy();
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /** What Android does when an activity that set a result finishes: the activity below it hears the result */
    private static void deliverResult(Activity finished, Activity caller) {
        // Without a result intent nothing is delivered, even if a result code was set.
        if (shadowOf(finished).getResultIntent() != null) {
            // The finished activity's own starting intent is passed as the request the caller's
            // result matches against.
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
    }

    /** The system's permission prompt, answered as a person who allows */
    private void allow(Intent request) {
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every requested permission is granted. The zero-filled results array reads as
        // PERMISSION_GRANTED, which is 0, for each one.
        shadowOf(app).grantPermissions(permissions);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[permissions.length]);
        // The answer goes to whatever activity is on top when the queue is drained.
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** Taps the shown view whose text, hint or content description is the given one (dialogs first, the top one first) */
    public void tap(String text) {
        // Showing dialogs are searched before the activity, so a dialog's button wins over the
        // same text behind it.
        View view = find(text, View.class);
        if (view == null) {
            throw new IllegalStateException("nothing on screen says " + text + ": " + texts());
        }
        // as a finger does, the tap goes to the clickable view under the text
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // a row of a ListView: the list takes the tap as an item click
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                // The position comes from the row view itself, and the id from the list's adapter
                // at that position.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        // If no ancestor was clickable, the outermost view reached gets the click.
        view.performClick();
    }

    /** Types into the shown text field with that hint or text */
    public void type(String hint, String value) {
        EditText field = find(hint, EditText.class);
        if (field == null) {
            throw new IllegalStateException("no field " + hint + " on screen: " + texts());
        }
        // Sets the text directly, with no key events.
        field.setText(value);
    }

    /** The first view of that type in the tree, depth first */
    public static <V extends View> V find(View view, Class<V> type) {
        // Unlike the text search, this one also returns views that are not visible.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <V extends View> V find(String text, Class<V> type) {
        List<View> roots = new ArrayList<>();
        // the dialog shown last is on top
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (View root : roots) {
            V found = find(root, text, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <V extends View> V find(View view, String text, Class<V> type) {
        // A hidden view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A TextView matches on its text or hint; any view, TextView or not, also matches on its
        // content description.
        if (type.isInstance(view) && (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || ((TextView) view).getHint() != null && text.contentEquals(((TextView) view).getHint()))
                || text.contentEquals(String.valueOf(view.getContentDescription())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on screen: the top activity's, then those of the dialogs and toasts showing */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Order is the activity first, then dialogs in shown order, which is the reverse of what
        // find searches first.
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        // Only the latest toast is read, and only when it has a view.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
            collect(ShadowToast.getLatestToast().getView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and hints are not collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Saves the top activity with its showing dialogs drawn over it */
    public void screenshot(File file) throws Exception {
        // Needs an open activity, since top() is null once the app has closed.
        View decor = top().getWindow().getDecorView();
        // The bitmap has the activity's decor size; a decor not yet laid out has zero size, which
        // createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            // Dialogs with zero width have not been laid out and are left out.
            if (view != null && view.getWidth() > 0) {
                canvas.save();
                // Centres the dialog. For a 1080×1920 bitmap and an 800×400 dialog, the offset is
                // (140, 760).
                canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
                // drawColor fills the whole clip, so everything drawn so far is dimmed under the
                // dialog.
                canvas.drawColor(0x66000000);
                view.draw(canvas);
                canvas.restore();
            }
        }
        // The result of mkdirs is ignored; a failure shows up when the stream opens.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ComponentName component) {
        try {
            // The intent must name its component; an unknown class name becomes an
            // IllegalArgumentException.
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
