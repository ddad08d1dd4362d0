/*
 * Around advice for methods annotated with CheckNet. It checks the connection through the top
 * activity's ConnectivityManager, then either runs the method or shows a toast instead of running
 * it.
 */
package com.torrodor.pprobot.aop;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hjq.toast.ToastUtils;
import com.torrodor.pprobot.R;
import com.torrodor.pprobot.manager.ActivityStack;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * desc   : 网络检测切面
 */
@Aspect
public class CheckNetAspect {

    /** Without an active network connection the method does not run and a toast tells why. */
    @Around("execution(@com.torrodor.pprobot.aop.CheckNet * *(..))")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        // With no activity on the stack there is nothing to check with, so the method runs without
        // a check.
        if (activity != null) {
            ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A null info means there is no active network at all.
            if (info == null || !info.isConnected()) {
                ToastUtils.show(R.string.common_network_hint);
                return;
            }
        }
        joinPoint.proceed();
    }
}
