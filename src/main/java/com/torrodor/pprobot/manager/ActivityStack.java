/*
 * Keeps a list of the app's live activities by listening to the Application's lifecycle callbacks,
 * so code without an Activity at hand can reach the top one or close the rest. Creation appends,
 * resuming moves an activity to the end and destruction removes it, so the last entry is the one
 * most recently resumed. init must run before activities open, because activities created earlier
 * are never tracked.
 */
package com.torrodor.pprobot.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *    desc   : Activity 栈管理
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack INSTANCE = new ActivityStack();

    /** 按打开顺序保存的 Activity，最后一个在栈顶 */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getTopActivity() {
        // Null when no tracked activity is alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 销毁所有的 Activity，除了给定的类型
     */
    @SafeVarargs
    public final void finishAllActivities(Class<? extends Activity>... keep) {
        // Classes are compared exactly, so a subclass of a kept type is still finished.
        List<Class<? extends Activity>> kept = Arrays.asList(keep);
        // Iterates a copy so that entries removed by lifecycle callbacks cannot disturb the loop,
        // and skips activities that are already finishing.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!kept.contains(activity.getClass()) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    /**
     * Removing before adding keeps each activity listed once, however often it resumes.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // 回到前台的 Activity 放到栈顶
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
