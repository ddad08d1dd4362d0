/*
 * Drives the four advice classes by calling their aroundJoinPoint directly with hand-built join
 * points whose proceed() bumps the shared runs counter, so each test checks how many times the
 * advised body ran. The annotation instances the aspects receive are read off annotated(), and
 * Robolectric supplies the Activity, main looper, granted permissions, connectivity state and
 * toasts the advice touches.
 */
package com.torrodor.pprobot.aop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torrodor.pprobot.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.annotation.Annotation;

/** The advice rules, run on join points made the way woven code makes them (test classes are not woven) */
@RunWith(RobolectricTestRunner.class)
public class AspectsTest {

    /**
     * Counted by every proceed() through joinPoint(); JUnit makes a new instance per test, so each
     * test starts at zero.
     */
    private int runs;

    /**
     * Never called: it only carries the annotations passed to the aspects, so changing a value
     * here changes every test that uses it.
     */
    @SingleClick(200)
    @Log("AspectsTest")
    @Permissions(Manifest.permission.CAMERA)
    public void annotated() {}

    @Test
    public void singleClickDropsSameClickWithinTimeOnly() throws Throwable {
        SingleClickAspect aspect = new SingleClickAspect();
        SingleClick singleClick = annotation(SingleClick.class);
        View view = new View(RuntimeEnvironment.getApplication());
        View other = new View(RuntimeEnvironment.getApplication());
        // The same view clicked twice in a row: the second call is dropped, so runs stays at 1.
        aspect.aroundJoinPoint(joinPoint(this, "onClick", view), singleClick);
        aspect.aroundJoinPoint(joinPoint(this, "onClick", view), singleClick);
        assertEquals(1, runs);
        // A different view runs at once, so the drop window is kept per clicked view (the join
        // point's argument), not globally.
        aspect.aroundJoinPoint(joinPoint(this, "onClick", other), singleClick);
        assertEquals(2, runs);
        // 250 ms is past the 200 set on annotated(), so the next click on the same view runs
        // again.
        Thread.sleep(250);
        aspect.aroundJoinPoint(joinPoint(this, "onClick", other), singleClick);
        assertEquals(3, runs);
    }

    @Test
    public void logRunsMethodOnceAndReturnsItsValue() throws Throwable {
        // The advice must hand back what proceed() returned ("done"), not just let the method run.
        Object result = new LogAspect().aroundJoinPoint(joinPoint(this, "load", 7), annotation(Log.class));
        assertEquals("done", result);
        assertEquals(1, runs);
    }

    @Test
    public void permissionsRunsMethodOnlyWhenGranted() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsAspect aspect = new PermissionsAspect();
        aspect.aroundJoinPoint(joinPoint(activity, "openCamera"), annotation(Permissions.class));
        // Drains the main looper so any work the advice posted has run before the started activity
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the system's permission screen was asked for, the method waits for the answer
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, runs);
        // Once granted, the second call proceeds straight away without a new request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        aspect.aroundJoinPoint(joinPoint(activity, "openCamera"), annotation(Permissions.class));
        assertEquals(1, runs);
    }

    @Test
    public void checkNetBlocksWithoutNetwork() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckNetAspect aspect = new CheckNetAspect();
        // Robolectric starts with an active network, so this first call runs.
        aspect.aroundJoinPoint(joinPoint(activity, "load"));
        assertEquals(1, runs);
        // A null active network info is the offline case; the body must not run and a hint toast
        // is shown instead.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        aspect.aroundJoinPoint(joinPoint(activity, "load"));
        assertEquals(1, runs);
        View toast = ShadowToast.getLatestToast().getView();
        // The toast's view may be the TextView itself or hold it under android.R.id.message.
        TextView text = toast instanceof TextView ? (TextView) toast : toast.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.common_network_hint), text.getText().toString());
    }

    private static <A extends Annotation> A annotation(Class<A> type) throws NoSuchMethodException {
        return AspectsTest.class.getMethod("annotated").getAnnotation(type);
    }

    /** target.method(args) as a woven method builds it; proceed() counts a run and returns "done" */
    private ProceedingJoinPoint joinPoint(Object target, String method, Object... args) {
        Factory factory = new Factory("AspectsTest.java", AspectsTest.class);
        // Modifiers "1" make the signature public; the declaring type is the target's class, with
        // no parameters and an Object return.
        JoinPoint.StaticPart part = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("1", method, target.getClass().getName(), "", "", "", "java.lang.Object"), 1);
        // The same object serves as both this and target, as for an instance method's execution.
        JoinPoint joinPoint = Factory.makeJP(part, target, target, args);
        // linkClosureAndJoinPoint ties this closure to the join point, so the aspect's proceed()
        // ends up in run().
        return new AroundClosure(new Object[] {joinPoint}) {
            @Override
            public Object run(Object[] state) {
                runs++;
                return "done";
            }
        }.linkClosureAndJoinPoint();
    }
}
