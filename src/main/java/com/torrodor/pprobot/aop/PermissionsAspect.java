/*
 * Around advice for methods annotated with Permissions. It finds an activity to ask from, requests
 * the annotation's permissions, and runs the method only from the grant callback. The advice
 * returns before the result arrives, so the caller never sees the method's effects right after the
 * call.
 */
package com.torrodor.pprobot.aop;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.hjq.permissions.XXPermissions;
import com.torrodor.pprobot.manager.ActivityStack;
import com.torrodor.pprobot.other.PermissionCallback;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import java.util.List;

import timber.log.Timber;

/**
 * desc   : 权限申请切面
 */
@Aspect
public class PermissionsAspect {

    /** Asks for the annotation's permissions and runs the method once all of them are granted. */
    @Around("execution(@com.torrodor.pprobot.aop.Permissions * *(..)) && @annotation(permissions)")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, Permissions permissions) {
        Activity activity = null;
        Object target = joinPoint.getTarget();
        if (target instanceof Activity) {
            activity = (Activity) target;
        } else if (target instanceof Fragment) {
            // A detached fragment yields null here, so the lookup falls through to the top
            // activity.
            activity = ((Fragment) target).getActivity();
        }
        if (activity == null) {
            // Also reached for static methods, whose target is null.
            activity = ActivityStack.getInstance().getTopActivity();
        }
        // A finishing or destroyed activity cannot show the permission request, so the call is
        // dropped with an error log line.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Timber.e("没有可以申请权限的 Activity：%s", joinPoint.getSignature());
            return;
        }
        XXPermissions.with(activity)
                .permission(permissions.value())
                .request(new PermissionCallback() {

                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        // If only some permissions are granted, the method is never run.
                        if (all) {
                            proceed(joinPoint);
                        }
                    }
                });
    }

    /** The callback may come later, so a failure of the method is thrown on from there. */
    private static void proceed(ProceedingJoinPoint joinPoint) {
        try {
            joinPoint.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
